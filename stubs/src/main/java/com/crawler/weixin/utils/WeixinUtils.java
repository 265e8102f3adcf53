// Stand-in for the maker's WeChat API helper: sign-in tokens are made here without network; the mini program code image is asked of WeChat's API (outside stand-in by setting).
package com.crawler.weixin.utils;

import com.alibaba.fastjson.JSONObject;
import com.crawler.waf.config.WafProperties;
import com.crawler.weixin.vo.AccessToken;
import com.crawler.weixin.vo.WeixinAccessToken;
import com.crawler.weixin.vo.WeixinUser;
import com.crawler.weixin.vo.WxJsConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Hex;

public class WeixinUtils {

	/** WeChat's access tokens and tickets live 7200 s */
	private static final int EXPIRES_IN = 7200;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final Map<String, Issued> ACCESS_TOKENS = new ConcurrentHashMap<>();

	private static final Map<String, Issued> JSAPI_TICKETS = new ConcurrentHashMap<>();

	public static AccessToken getAccessToken(String appId, String appSecret) {
		return getAccessToken(appId, appSecret, true);
	}

	/**
	 * @param useCache false gives a new token in place of the one still valid
	 */
	public static AccessToken getAccessToken(String appId, String appSecret, boolean useCache) {
		Issued issued = issue(ACCESS_TOKENS, appId, useCache);
		AccessToken token = new AccessToken();
		token.setAccessToken(issued.value);
		token.setExpiresIn(issued.secondsLeft());
		return token;
	}

	/** JS-SDK config for the page at url: sha1 over jsapi_ticket, noncestr, timestamp and url */
	public static WxJsConfig signature(String appId, String appSecret, String url) {
		String ticket = issue(JSAPI_TICKETS, appId, true).value;
		String nonceStr = random(12);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String page = url == null ? "" : url.split("#")[0];
		String plain = "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp + "&url=" + page;
		WxJsConfig config = new WxJsConfig();
		config.setAppId(appId);
		config.setTimestamp(timestamp);
		config.setNonceStr(nonceStr);
		config.setSignature(sha1Hex(plain));
		return config;
	}

	/**
	 * Web OAuth: the code gives a token and the user's openid (a digest of app id and code).
	 *
	 * @return null for an empty code
	 */
	public static WeixinAccessToken getUserAccessToken(String appId, String appSecret, String code) {
		if (code == null || code.trim().isEmpty()) {
			return null;
		}
		WeixinAccessToken token = new WeixinAccessToken();
		token.setAccessToken(random(32));
		token.setExpiresIn(EXPIRES_IN);
		String digest = Base64.getUrlEncoder().withoutPadding()
				.encodeToString(sha256(appId + "|" + code));
		token.setOpenid("o" + digest.substring(0, 27));
		return token;
	}

	/**
	 * Web OAuth user info. Without WeChat nothing is known of the user but the openid: nickname, avatar and
	 * country are empty, sex is 0 (unknown).
	 *
	 * @return null without token or openid
	 */
	public static WeixinUser getUserInfo(String accessToken, String openId) {
		if (accessToken == null || accessToken.isEmpty() || openId == null || openId.isEmpty()) {
			return null;
		}
		WeixinUser user = new WeixinUser();
		user.setOpenid(openId);
		user.setNickname("");
		user.setSex(0);
		user.setHeadimgurl("");
		user.setCountry("");
		return user;
	}

	/**
	 * wxa/getwxacodeunlimit: the mini program code image (PNG bytes), or WeChat's error JSON as bytes.
	 */
	public static byte[] createQrcodeUnlimit(AccessToken accessToken, String scene, String page, boolean isHyaline)
			throws IOException {
		JSONObject body = new JSONObject();
		body.put("scene", scene);
		body.put("page", page);
		body.put("is_hyaline", isHyaline);
		URL url = route("https://api.weixin.qq.com/wxa/getwxacodeunlimit?access_token=" + accessToken.getAccessToken());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = stream.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			}
		}
		return bytes.toByteArray();
	}

	/** A request for one of the outside hosts goes to the outside stand-in server, same path and query. */
	private static URL route(String address) throws IOException {
		URL url = new URL(address);
		for (String host : WafProperties.getProperty("outside.hosts", "").split(",")) {
			if (!host.trim().isEmpty() && host.trim().equalsIgnoreCase(url.getHost())) {
				String stub = WafProperties.getProperty("outside.stub.url", "http://127.0.0.1:9521");
				return new URL(stub.replaceAll("/+$", "") + url.getFile());
			}
		}
		return url;
	}

	private static Issued issue(Map<String, Issued> issuedByApp, String appId, boolean useCache) {
		String key = String.valueOf(appId);
		if (useCache) {
			return issuedByApp.compute(key, (k, old) -> old != null && old.secondsLeft() > 0 ? old : new Issued());
		}
		Issued fresh = new Issued();
		issuedByApp.put(key, fresh);
		return fresh;
	}

	private static String random(int bytes) {
		byte[] value = new byte[bytes];
		RANDOM.nextBytes(value);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
	}

	private static String sha1Hex(String text) {
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A token or ticket given out here, with the time it runs out */
	private static class Issued {

		private final String value = random(48);

		private final long expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;

		private int secondsLeft() {
			return (int) Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
		}
	}
}
