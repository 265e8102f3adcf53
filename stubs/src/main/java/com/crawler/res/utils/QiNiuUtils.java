// Stand-in for the maker's Qiniu storage helper: files kept in the folder of setting qiniu.local.dir, served under setting qiniu.domain.
package com.crawler.res.utils;

import com.alibaba.fastjson.JSONObject;
import com.crawler.waf.config.WafProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class QiNiuUtils {

	/** URL prefix of the stored files, without a trailing slash */
	public static final String DOMAIN = WafProperties.getProperty("qiniu.domain", "http://127.0.0.1:8080/files")
			.replaceAll("/+$", "");

	private static final Path LOCAL_DIR = Paths.get(WafProperties.getProperty("qiniu.local.dir", "/tmp/horien-upload"))
			.toAbsolutePath().normalize();

	/** Keeps the bytes under key; returns their URL */
	public static String upload(byte[] data, String key) {
		Path file = LOCAL_DIR.resolve(key).normalize();
		if (!file.startsWith(LOCAL_DIR) || file.equals(LOCAL_DIR)) {
			throw new IllegalArgumentException("bad file key: " + key);
		}
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return DOMAIN + "/" + LOCAL_DIR.relativize(file).toString().replace(File.separatorChar, '/');
	}

	/** Fetches the file at url and keeps it under key; returns its URL here */
	public static String transfer(String url, String key) {
		if (url == null || url.isEmpty()) {
			throw new IllegalArgumentException("no URL to fetch");
		}
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			}
			return upload(bytes.toByteArray(), key);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Size (bytes), width and height of a stored image, as Qiniu's ?imageInfo answers; {"error": ...} for a URL that
	 * is not a stored image.
	 */
	public static net.sf.json.JSONObject imageInfo(String url) {
		net.sf.json.JSONObject info = new net.sf.json.JSONObject();
		File file = localFile(url);
		BufferedImage image = null;
		if (file != null) {
			try {
				image = ImageIO.read(file);
			} catch (IOException e) {
				image = null;
			}
		}
		if (image == null) {
			info.put("error", "not a stored image");
			return info;
		}
		info.put("size", file.length());
		info.put("width", image.getWidth());
		info.put("height", image.getHeight());
		return info;
	}

	/**
	 * A Qiniu upload token: access key, signature (HMAC-SHA1 with the secret key) and the put policy (bucket of
	 * setting qiniu.bucket, an hour), URL-safe Base64.
	 */
	public static String getUpToken() {
		String accessKey = WafProperties.getProperty("qiniu.access_key");
		String secretKey = WafProperties.getProperty("qiniu.secret_key");
		if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
			throw new IllegalStateException("qiniu.access_key and qiniu.secret_key are not set");
		}
		JSONObject policy = new JSONObject();
		policy.put("scope", WafProperties.getProperty("qiniu.bucket"));
		policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		Base64.Encoder encoder = Base64.getUrlEncoder();
		String encodedPolicy = encoder.encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String sign = encoder.encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
			return accessKey + ":" + sign + ":" + encodedPolicy;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored file a URL of DOMAIN names, or null */
	private static File localFile(String url) {
		if (url == null || !url.startsWith(DOMAIN + "/")) {
			return null;
		}
		String key = url.substring(DOMAIN.length() + 1).replaceAll("[?#].*$", "");
		Path file = LOCAL_DIR.resolve(key).normalize();
		if (!file.startsWith(LOCAL_DIR) || !Files.isRegularFile(file)) {
			return null;
		}
		return file.toFile();
	}
}
