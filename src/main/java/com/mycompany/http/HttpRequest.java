package com.mycompany.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One request to url. The connection is opened (not yet connected) on construction, so callers
 * can set headers, method and redirects on conn before reading; the Auto* methods read the
 * response without keeping a copy of it.
 */
public class HttpRequest
{
	public HttpURLConnection conn;

	public HttpRequest(URL url) throws IOException
	{
		conn = (HttpURLConnection) url.openConnection();
	}

	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	public void setTimeOut(int millis)
	{
		conn.setConnectTimeout(millis);
		conn.setReadTimeout(millis);
	}

	/**
	 * The response parsed as a DOM document. Element names keep their prefixes (media:content).
	 */
	public Document AutoXMLNoWrite() throws Exception
	{
		InputStream in = conn.getInputStream();
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * The response body as text (UTF-8).
	 */
	public String AutoPlainCustom() throws IOException
	{
		InputStream in = conn.getInputStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Streams the response through handler.
	 */
	public void AutoXMLSAXNoWrite(DefaultHandler handler) throws Exception
	{
		InputStream in = conn.getInputStream();
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		}
		finally
		{
			in.close();
		}
	}
}
