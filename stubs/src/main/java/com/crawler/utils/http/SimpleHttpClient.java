// Stand-in for the maker's com.crawler.utils.http.SimpleHttpClient: real HTTP POSTs (form or JSON); outside hosts go to the outside stand-in (see HttpUtils).
package com.crawler.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

public class SimpleHttpClient {

	/**
	 * posts the parameters as a UTF-8 form with the headers and answers the response body
	 */
	public static String post(String url, Map<String, Object> params, Map<String, String> headers) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				if (param.getValue() != null) {
					form.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> allHeaders = new HashMap<String, String>();
		allHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null) {
			allHeaders.putAll(headers);
		}
		return HttpUtils.request(url, "POST", allHeaders, form.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * posts the JSON as the body and answers the response body
	 */
	public static String post(String url, JSONObject json) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		return HttpUtils.request(url, "POST", headers, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * posts the parameters as multipart/form-data (File values as file parts) and answers the response body
	 */
	public static String postMultipartForm(String url, Map<String, Object> params) {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				body.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
				Object value = param.getValue();
				if (value instanceof File) {
					File file = (File) value;
					body.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
									.getBytes(StandardCharsets.UTF_8));
					body.write(Files.readAllBytes(file.toPath()));
				} else {
					body.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
							+ (value == null ? "" : String.valueOf(value))).getBytes(StandardCharsets.UTF_8));
				}
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		return HttpUtils.request(url, "POST", headers, body.toByteArray());
	}
}
