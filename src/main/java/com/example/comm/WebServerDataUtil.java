/*
 * Sends one form-encoded POST per call and returns the body of the reply decoded as UTF-8.
 */
package com.example.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 调用ERP Web服务：以表单POST到 <erp.url><方法名>，返回服务的应答文本。
 * The base URL is the system property erp.url, read at each call; an I/O failure gives "".
 */
public class WebServerDataUtil {

	public String GetWebServerData(Map<String, Object> parameterMap, String method) {
		try {
			StringBuilder body = new StringBuilder();
			// Each key and value is URL-encoded and pairs are joined by '&' in map iteration
			// order, e.g. {a=1, b="x y"} gives "a=1&b=x+y"; a null value is sent as the text
			// "null".
			for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			String base = System.getProperty("erp.url", "http://127.0.0.1:8080/");
			HttpURLConnection conn = (HttpURLConnection) new URL(base + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status this call throws IOException, so the caller gets "" just as
			// for a network failure.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
