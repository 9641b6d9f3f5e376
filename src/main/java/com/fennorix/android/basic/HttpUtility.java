/*
 * Performs one blocking HTTP GET or form POST with fixed browser-like headers and no redirect
 * following, and keeps the outcome in fields. Callers obtain the single shared instance, set URL,
 * method, encoding and an optional post string, and call DoHttp. They then read the status code,
 * body text or redirect target through getters. All settings and results live on one lazily
 * created instance, so each call overwrites what an earlier one left behind.
 */
package com.fennorix.android.basic;

import com.fennorix.android.common.HttpMethod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtility
{
	/**
	 * Created on the first GetInstance call and reused for every later request.
	 */
	private static HttpUtility _instance = null; 
	
	private String _url = "";
	private String _encode = "UTF-8";
	private HttpMethod _method = HttpMethod.GET;
	/**
	 * POST body as name=value pairs joined by &; it is ignored for GET.
	 */
	private String _postStr = "";
	
	
	
	/**
	 * Holds the decoded body after a 200, or the exception text after a failed call; other
	 * statuses leave the previous value in place.
	 */
	private String _responseString = "";
	/**
	 * Stays 0 until a status is read, and keeps its previous value when a call throws before
	 * reaching the status.
	 */
	private int _responseCode = 0;
	
	
	private String _user_agent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.10) Gecko/20100914 Firefox/3.6.10 GTB7.1";
	private String _referer = "http://www.quizapp.example";
	/**
	 * Filled from the Location header of a 301 or 302 and not cleared by later calls.
	 */
	private String _new_location = "";
	private String _network_type;


	public static HttpUtility GetInstance()
	{
		if (_instance == null)
		{
			_instance = new HttpUtility();
		}
		return _instance;
	}
	
	/**
	 * Private, so instances come only from GetInstance.
	 */
	private HttpUtility()
	{
		set_network_type("");
	}
	
	public boolean DoHttp()
	{
		String url;
		try
		{
			url = this._url;
			
			//设置http
			int timeoutConnection = 3000;
			// Timeouts are in milliseconds: 3000 to connect, 5000 waiting for data.
			int timeoutSocket = 5000;
			HttpResponse httpResponse = null;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
			headers.add(new BasicHeader("User-Agent",this._user_agent));
			headers.add(new BasicHeader("Accept","*/*"));
			headers.add(new BasicHeader("Referer",this._referer));
			// Advertises gzip and deflate; a compressed body is inflated below before it is read.
			headers.add(new BasicHeader("Accept-Encoding","x-gzip, gzip, deflate"));
			headers.add(new BasicHeader("Accept-Charset","gb2312,utf-8,ISO-8859-1;q=0.7,*;q=0.7"));
			// These headers go on every request from this client, and redirect handling is off, so
			// a 301 or 302 is returned as-is and its Location is read below.
			httpParameters.setParameter("http.default-headers", headers);
			httpParameters.setBooleanParameter("http.protocol.handle-redirects", false);
			// A new client is built for each call; its connection manager is shut down at the end
			// of a successful call.
			HttpClient hc = new DefaultHttpClient(httpParameters);
			
			if (this._method == HttpMethod.GET)
			{
				//执行http get
				HttpGet httpGet = new HttpGet(url);
				httpResponse = hc.execute(httpGet);
			}
			else if (this._method == HttpMethod.POST)
			{
				HttpPost httpPost = new HttpPost(url);
				if (this._postStr.length() > 0)
				{
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String[] strParams = this._postStr.split("&");
					String pair;
					String[] name_value;
				    for(int i=0;i<strParams.length;i++)
				    {
				    	pair = strParams[i];
				    	// A pair that does not split into exactly two parts is dropped. Example:
				    	// "a=1&b=&c=x=y" sends only a=1.
				    	name_value = pair.split("=");
				    	if (name_value.length == 2)
				    	{
				    		params.add(new BasicNameValuePair(name_value[0],name_value[1]));
				    	}
				    }
				    // The entity percent-encodes each name and value in _encode, so _postStr
				    // should hold values unencoded.
				    HttpEntity httpent = new UrlEncodedFormEntity(params,this._encode);
				    httpPost.setEntity(httpent);
				}
				httpResponse = hc.execute(httpPost);
			}
			_responseCode = httpResponse.getStatusLine().getStatusCode();
			if (get_responseCode()==200)
			{
			    //使用getEntity方法获得返回结果
			    HttpEntity entity = httpResponse.getEntity();
			    InputStream is = entity.getContent();
			    Header encoding = entity.getContentEncoding();
			    // gzip is tested first, and x-gzip matches it because it contains "gzip".
			    if (encoding != null && encoding.getValue().indexOf("gzip") != -1)
			    	is = new GZIPInputStream(is);
			    else if (encoding != null && encoding.getValue().indexOf("deflate") != -1)
			    	is = new InflaterInputStream(is);
			    // The body is decoded with _encode, whatever charset the server declares.
			    BufferedReader br = new BufferedReader(new InputStreamReader(is, this._encode));
			    StringBuffer sb = new StringBuffer();
			    String line = null;
			    // readLine drops line terminators, so a multi-line body is joined without
			    // newlines.
			    while ((line = br.readLine())!= null)
			    {
			        sb.append(line);
			    }  
			    br.close();
			    _responseString = sb.toString();
			}
			else if(_responseCode == 301 || _responseCode == 302)
			{
				Header[] hs = httpResponse.getAllHeaders();
				for(Header h:hs)
				{
					// The header name is matched case-sensitively against "Location".
					if (h.getName().equals("Location"))
					{
						this._new_location = h.getValue();
						break;
					}
				}
			}
			// Skipped when an exception jumps to the catch block.
			hc.getConnectionManager().shutdown();
			return true;
		} catch(Exception ex) {
			_responseString = ex.toString();
			return false;
		}
	}

	

	public void set_url(String _url) {
		this._url = _url;
	}

	public String get_url() {
		return _url;
	}

	public void set_encode(String _encode) {
		this._encode = _encode;
	}

	public String get_encode() {
		return _encode;
	}

	public void set_method(HttpMethod _method) {
		this._method = _method;
	}

	public HttpMethod get_method() {
		return _method;
	}

	public void set_postStr(String _postStr) {
		this._postStr = _postStr;
	}

	public String get_postStr() {
		return _postStr;
	}

	public String get_responseString() {
		return _responseString;
	}

	public int get_responseCode() {
		return _responseCode;
	}

	public void set_user_agent(String _user_agent) {
		this._user_agent = _user_agent;
	}

	public String get_user_agent() {
		return _user_agent;
	}

	public void set_referer(String _referer) {
		this._referer = _referer;
	}

	public String get_referer() {
		return _referer;
	}

	public void set_new_location(String _new_location) {
		this._new_location = _new_location;
	}

	public String get_new_location() {
		return _new_location;
	}

	public String get_network_type() {
		return _network_type;
	}

	public void set_network_type(String _network_type) {
		this._network_type = _network_type;
	}

}
