/*
 * Creates HttpURLConnections with fixed timeouts and reads a whole GET response as text.
 * FileDownloader uses open directly so it can add its own headers.
 */
package com.quamevo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GET 请求，返回响应内容
	 * @throws IOException 连接失败或响应码不是 200
	 */
	public static String doGetReturnString(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			// The whole body is held in memory and decoded as UTF-8, whatever charset the response
			// declares.
			return out.toString("UTF-8");
		} finally {
			// disconnect also runs when the status check throws.
			conn.disconnect();
		}
	}

	/**
	 * 打开连接：连接超时 10 秒，读取超时 20 秒
	 */
	public static HttpURLConnection open(String url) throws IOException {
		// openConnection does not connect yet, so callers can still set headers such as Range
		// before the first call that sends the request.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}
}
