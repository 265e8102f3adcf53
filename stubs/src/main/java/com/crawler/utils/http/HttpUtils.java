// Stand-in for the maker's com.crawler.utils.http.HttpUtils: real HTTP(S) requests; outside hosts (setting outside.hosts) go to setting outside.stub.url.
package com.crawler.utils.http;

import com.crawler.waf.config.WafProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * sends outputStr (if any) as the body with the given method and answers the response body
	 */
	public static String httpsRequest(String requestUrl, String requestMethod, String outputStr) {
		return request(requestUrl, requestMethod, null, outputStr == null ? null : outputStr.getBytes(StandardCharsets.UTF_8));
	}

	static String request(String url, String method, Map<String, String> headers, byte[] body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method.toUpperCase());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("HTTP " + method + " " + url + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * a URL whose host is listed in setting outside.hosts is sent to setting outside.stub.url with the same path and query
	 */
	static String route(String url) throws MalformedURLException {
		String host = new URL(url).getHost();
		for (String outside : WafProperties.getProperty("outside.hosts", "").split(",")) {
			if (outside.trim().length() > 0 && outside.trim().equalsIgnoreCase(host)) {
				URL target = new URL(url);
				String stub = WafProperties.getProperty("outside.stub.url", "http://127.0.0.1:9521");
				if (stub.endsWith("/")) {
					stub = stub.substring(0, stub.length() - 1);
				}
				return stub + target.getPath() + (target.getQuery() == null ? "" : "?" + target.getQuery());
			}
		}
		return url;
	}
}
