/*
 * Tests HttpUtility against real sockets. A local HttpServer echoes a POST body back
 * gzip-compressed and answers another path with a 302. A closed port produces a refused
 * connection. Functions.GetGoogleWeather is called against StubServer on port 80. The first test
 * reuses one HttpUtility object for two requests, changing only method and url in between. Each
 * server is stopped in a finally block so a failing assertion does not leave its port bound.
 */
package com.fennorix.android.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennorix.android.common.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilityTest {

	@Test
	public void postSendsItsPairsAndRedirectKeepsItsLocation() throws Exception {
		// Port 0 lets the OS pick a free loopback port; the test reads the chosen one back for the
		// base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// Reads the request body byte by byte until read returns -1.
			for (int b; (b = in.read()) >= 0; ) {
				body.write(b);
			}
			// Compressed, as a server that honours HttpUtility's Accept-Encoding may send it.
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(reply)) {
				// The reply is the request method plus the raw body, so the assertion below checks
				// both the verb HttpUtility sent and how it encoded the pairs.
				gzip.write((exchange.getRequestMethod() + " " + body.toString("UTF-8")).getBytes("UTF-8"));
			}
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			// The length given is the compressed size, so HttpUtility must itself decode the gzip
			// body to reach the expected text.
			exchange.sendResponseHeaders(200, reply.size());
			exchange.getResponseBody().write(reply.toByteArray());
			exchange.close();
		});
		server.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().set("Location", "http://localhost/elsewhere");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			HttpUtility hu = HttpUtility.GetInstance();
			hu.set_encode("UTF-8");
			hu.set_method(HttpMethod.POST);
			hu.set_url(base + "/echo");
			// "flag" has no "=", and the expected echo "nick=小明&total=12" shows such a bare key is
			// left out. The response is URL-decoded before comparing because the value arrives
			// percent-encoded.
			hu.set_postStr("nick=小明&flag&total=12");
			assertTrue(hu.DoHttp());
			assertEquals(200, hu.get_responseCode());
			assertEquals("POST nick=小明&total=12", URLDecoder.decode(hu.get_responseString(), "UTF-8"));

			// The same object is reused; only method and url change before the second request.
			hu.set_method(HttpMethod.GET);
			hu.set_url(base + "/moved");
			// DoHttp returns true for a 302 and does not follow it; the target is exposed through
			// get_new_location instead.
			assertTrue(hu.DoHttp());
			assertEquals(302, hu.get_responseCode());
			assertEquals("http://localhost/elsewhere", hu.get_new_location());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void refusedConnectionReturnsFalseWithTheError() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a port that is very likely unused, so the
		// connect below is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		HttpUtility hu = HttpUtility.GetInstance();
		hu.set_method(HttpMethod.GET);
		hu.set_url("http://localhost:" + port + "/");
		assertFalse(hu.DoHttp());
		// The response string is also the assertion message, so a failure shows the actual error
		// text.
		assertTrue(hu.get_responseString(), hu.get_responseString().contains("refused"));
	}

	@Test
	public void weatherJoinsTheCurrentConditionsOfAKnownPlace() throws Exception {
		HttpServer server = StubServer.start(80, StubServer.DATA_FILE);
		try {
			assertEquals("晴，68，20，湿度：60%，风向：东风，风速：3 米/秒", Functions.GetGoogleWeather(1, "Shanghai,China"));
			// A place unknown to the stub yields "", not an exception.
			assertEquals("", Functions.GetGoogleWeather(1, "Atlantis"));
		} finally {
			server.stop(0);
		}
	}
}
