/*
 * Performs an HTTP POST with fixed 20-second connect and read timeouts and returns the body as
 * text. post opens the connection through NetworkUtils, which may route it through a proxy, writes
 * the body bytes in the given encoding, and then calls readResponse. readResponse stores the
 * status code in responseCode, transparently unwraps gzip or deflate bodies, and reads everything
 * through readAll. Because the code is kept as instance state, each request should use its own
 * instance, and getResponseCode is read after post.
 */
package com.baidu.androidstore.clean.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpClient
{
	private boolean enabled = false;
	private int connectTimeout;
	private int readTimeout;
	private int responseCode;
	
	private HttpClient(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public static HttpClient create()
	{
		return new HttpClient(20000, 20000);
	}

	private String readResponse(HttpURLConnection conn) throws IOException
	{
		InputStream is = null;
		String encoding = conn.getContentEncoding();
		// The code is recorded before the body is read, so the field is set even if reading the
		// stream fails afterwards.
		responseCode = conn.getResponseCode();
		try
		{
			is = conn.getInputStream();
		}
		catch (IllegalStateException ignored)
		{
		}

		if (is == null)
		{
			throw new IOException("HttpURLConnection.getInputStream() returned null");
		}

		// The choice follows the server's Content-Encoding header, answering the gzip,deflate
		// offer made in openConnection.
		if ((encoding != null) && (encoding.contains("gzip")))
		{
			is = new GZIPInputStream(is);
		}
		else if ((encoding != null) && (encoding.contains("deflate")))
		{
			is = new InflaterInputStream(is);
		}

		try
		{
			// The bytes are decoded with the platform default charset, regardless of the response
			// headers.
			return new String(readAll(is));
		}
		finally
		{
			FileDeleter.closeQuietly(is);
		}
	}

	private HttpURLConnection openConnection(Context context, String url, boolean usePost, String uploadEncoding, HashMap<String, String> headers)
			throws IOException
	{
		HttpURLConnection conn = NetworkUtils.openUrlConnection(context, url);
		
	
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		// The caller's upload encoding is also what post uses to turn the body into bytes.
		conn.setRequestProperty("Charset", uploadEncoding);
		if (headers != null)
		{
			addHeaders(conn, headers);
		}

		if (usePost)
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
		}
		else
		{
			conn.setRequestMethod("GET");
		}

		return conn;
	}

	private void addHeaders(HttpURLConnection conn, HashMap<String, String> headers)
	{
		Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, String> kvp = (Map.Entry<String, String>) it.next();
			conn.addRequestProperty(kvp.getKey(), kvp.getValue());
		}
	}

	public static byte[] readAll(InputStream stream) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
		byte[] tmp = new byte[1024];
		int n;
		// Copies in 1 KB chunks until end of stream; an empty stream yields an empty array.
		while ((n = stream.read(tmp, 0, tmp.length)) != -1)
		{
			buf.write(tmp, 0, n);
		}
		return buf.toByteArray();
	}

	public String post(Context context, String url, String data, String uploadEncoding) throws IOException
	{
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		try
		{
			conn = openConnection(context, url, true, uploadEncoding, null);
			try
			{
				out = new DataOutputStream(conn.getOutputStream());
				out.write(data.getBytes(uploadEncoding));
				out.flush();
				return readResponse(conn);
			}
			catch (Exception e)
			{
				// Any failure while writing or reading becomes an IOException carrying only the
				// original exception's toString text.
				throw new IOException(e.toString());
			}
		}
		finally
		{
			// This runs on both success and failure, so the output stream is closed and the
			// connection released either way.
			FileDeleter.closeQuietly(out);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	public int getResponseCode() {
		return responseCode;
	}
}
