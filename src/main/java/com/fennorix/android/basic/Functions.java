/*
 * Fetches current weather conditions for a place name through the shared HttpUtility instance and
 * flattens them into one comma-joined string. GetGoogleWeather sets method, encoding and URL on
 * that singleton and calls DoHttp. It then parses the buffered response text as XML, takes the
 * first current_conditions element, and joins the first attribute value of each child except icon.
 * Every failure path, whether a transport error, a non-200 status, a missing element or a thrown
 * exception, yields an empty string; transport and status failures are also logged.
 */
package com.fennorix.android.basic;

import android.util.Log;

import com.fennorix.android.common.Constants;
import com.fennorix.android.common.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Functions {

	public static void main(String args[])
	{
		Functions.GetGoogleWeather(1, "Shanghai,China");
	}
	
	

	/**
	 * 获取网络天气
	 */
	public static String GetGoogleWeather(int area,String area_name)
	{
		String info = "";
		try
		{
			//http://www.google.com/ig/api?hl=zh-cn&weather=Shanghai,China
			
			HttpUtility hu = HttpUtility.GetInstance();
			// The singleton keeps its settings between calls, so every field this request depends
			// on is set here rather than assumed.
			hu.set_method(HttpMethod.GET);
			hu.set_encode("UTF-8");
			hu.set_url("http://www.google.com/ig/api?hl=zh-cn&weather=" + area_name);
			// DoHttp returns false only when it threw; the exception text then sits in the
			// response string that gets logged.
			if (hu.DoHttp())
			{
				if(hu.get_responseCode() == 200)
				{
					// The text DoHttp decoded is turned back into bytes with the platform default
					// charset for the parser.
					InputStream ist = new ByteArrayInputStream(hu.get_responseString().getBytes());
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
					try
					{
						// Rejecting DOCTYPE declarations keeps the parser from processing inline
						// or external DTDs in the response.
						builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch(ParserConfigurationException pce)
					{
						// 解析器不支持该特性时按默认方式解析
					}
					DocumentBuilder builder = builderFactory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(ist));
					NodeList ns = doc.getElementsByTagName("current_conditions");
					// item(0) is null when no current_conditions element exists, which the next
					// check turns into an empty result.
					Node n = ns.item(0);
					if (n == null)
					{
						return "";
					}
					NodeList list = n.getChildNodes();
					if (list == null || list.getLength() == 0)
					{
						return "";
					}
					Node node;
					String name;
					String data;
					String conditions = "";
					for (int i=0;i<list.getLength();i++)
					{
						node = list.item(i);
						name = node.getNodeName();
						// A child without attributes, such as a whitespace text node, makes this
						// throw, and the outer catch returns "".
						data = node.getAttributes().item(0).getNodeValue();
						if (!"icon".equals(name))
						{
							// Example: children condition with data Sunny, temp_c with data 20,
							// and icon build "Sunny，20，" before the trailing separator is dropped.
							conditions = conditions + data + "，";
						}
					}
					// Drops the trailing separator; if only icon children exist, conditions is empty and
					// this throws, which the outer catch turns into "".
					conditions = conditions.substring(0, conditions.length()-1);
					return conditions;
				}
				else
				{
					Log.e(Constants.TAG_LOG, hu.get_responseString());
				}
			}
			else
			{
				Log.e(Constants.TAG_LOG, hu.get_responseString());
			}
		} catch(Exception ex)
		{
		}
		return info;
	}
	
	 
	 
}
