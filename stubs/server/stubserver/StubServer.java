// Stand-in for the app's question, score and weather servers, which can't be had here. It serves the
// calls that the app makes, on 127.0.0.1 (stubs/hosts points the app's host names here), and
// computes every answer from stub-data.txt beside it and from what it was sent.
// Run alone: java stubs/server/stubserver/StubServer.java [port [data file]]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer
{
	public static final String DATA_FILE = "stubs/server/stubserver/stub-data.txt";

	private final Map<String, String> catalogs = new LinkedHashMap<String, String>();
	private final List<String[]> questions = new ArrayList<String[]>();
	private final Map<String, String[]> weather = new HashMap<String, String[]>();
	// uuid -> { nick, total, average }, the average in hundredths as the app sends it
	private final Map<String, String[]> players = new LinkedHashMap<String, String[]>();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port, args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("stub server on 127.0.0.1:" + port);
	}

	/** Starts a server with fresh state on 127.0.0.1:port; stop it with stop(0). */
	public static HttpServer start(int port, String dataFile) throws IOException
	{
		final StubServer stub = new StubServer();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			if (f[0].equals("catalog"))
				stub.catalogs.put(f[1], f[2]);
			else if (f[0].equals("question"))
				stub.questions.add(f);
			else if (f[0].equals("weather"))
				stub.weather.put(f[1], f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				stub.handle(exchange);
			}
			finally
			{
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> p = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), p);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
		String path = exchange.getRequestURI().getPath();
		String body;
		if (path.equals("/api_zlwd_catalog.php"))
			body = catalogList();
		else if (path.equals("/api_zlwd_question.php"))
			body = question(value(p, "cata_id"), value(p, "ids"));
		else if (path.equals("/api_zlwd_score.php"))
			body = score(p);
		else if (path.equals("/ig/api"))
			body = weather(value(p, "weather"));
		else
		{
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}

	private String catalogList()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> c : catalogs.entrySet())
		{
			if (sb.length() > 0)
				sb.append(",,");
			sb.append(c.getKey()).append("||").append(c.getValue());
		}
		return sb.toString();
	}

	/** The first question of the catalog whose id is not among the asked ids ("a-b-c-"). */
	private String question(String cataId, String ids)
	{
		List<String> asked = Arrays.asList(ids.split("-"));
		for (String[] q : questions)
		{
			if (q[2].equals(cataId) && !asked.contains(q[1]))
			{
				StringBuilder sb = new StringBuilder();
				sb.append("<questions><question id=\"").append(q[1]).append("\" dai=\"").append(q[3]).append("\">");
				sb.append("<ask>").append(xml(q[4])).append("</ask>");
				for (int i = 5; i < q.length; i++)
					sb.append("<choice").append(i - 4).append('>').append(xml(q[i])).append("</choice").append(i - 4).append('>');
				return sb.append("</question></questions>").toString();
			}
		}
		return "<questions></questions>";
	}

	private synchronized String score(Map<String, String> p)
	{
		String action = value(p, "action");
		String uuid = value(p, "uuid");
		if (action.equals("setnick"))
		{
			String nick = value(p, "nick");
			if (uuid.isEmpty() || nick.isEmpty())
				return "ERROR";
			for (Map.Entry<String, String[]> e : players.entrySet())
			{
				if (nick.equals(e.getValue()[0]) && !e.getKey().equals(uuid))
					return "TAKEN";
			}
			player(uuid)[0] = nick;
			return "OK";
		}
		if (action.equals("setscore"))
		{
			String total = value(p, "total");
			String average = value(p, "average");
			if (uuid.isEmpty() || !md5(uuid + "," + total + "," + average + ",,").equals(value(p, "valid")))
				return "ERROR";
			String[] player = player(uuid);
			player[1] = total;
			player[2] = average;
			return "OK";
		}
		if (action.equals("listtotal") || action.equals("listaverage"))
		{
			final int field = action.equals("listtotal") ? 1 : 2;
			List<String[]> ranked = new ArrayList<String[]>();
			for (String[] player : players.values())
			{
				if (player[0] != null && player[field] != null)
					ranked.add(player);
			}
			ranked.sort((a, b) -> Long.compare(Long.parseLong(b[field]), Long.parseLong(a[field])));
			StringBuilder sb = new StringBuilder();
			for (String[] player : ranked)
			{
				if (sb.length() > 0)
					sb.append("<br><br>");
				String shown = field == 1 ? player[1]
						: String.format(Locale.ROOT, "%.2f", Long.parseLong(player[2]) / 100.0);
				sb.append(player[0]).append("<br>").append(shown);
			}
			return sb.toString();
		}
		return "ERROR";
	}

	private String[] player(String uuid)
	{
		String[] player = players.get(uuid);
		if (player == null)
		{
			player = new String[3];
			players.put(uuid, player);
		}
		return player;
	}

	private String weather(String place)
	{
		StringBuilder sb = new StringBuilder("<xml_api_reply><weather>");
		String[] w = weather.get(place);
		if (w != null)
		{
			String[] names = { "condition", "temp_f", "temp_c", "humidity", "icon", "wind_condition" };
			sb.append("<current_conditions>");
			for (int i = 0; i < names.length; i++)
				sb.append('<').append(names[i]).append(" data=\"").append(xml(w[i + 2])).append("\"/>");
			sb.append("</current_conditions>");
		}
		return sb.append("</weather></xml_api_reply>").toString();
	}

	private static void parse(String pairs, Map<String, String> into) throws IOException
	{
		if (pairs == null || pairs.isEmpty())
			return;
		for (String pair : pairs.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static String value(Map<String, String> p, String name)
	{
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static String xml(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
