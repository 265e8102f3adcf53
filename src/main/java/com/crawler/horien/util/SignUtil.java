/*
 * Builds a request signature: entries in key order, skipping null or empty values and sign, are
 * joined as name=value&, key= is appended, and the uppercase MD5 hex of the UTF-8 string is
 * returned.
 */
package com.crawler.horien.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 微信支付签名：参数按名称排序，空值与 sign 不参与，拼接 key 后取 MD5 并转大写
 */
public class SignUtil {

	public static String getPayCustomSign(Map<String, String> params, String key) {
		return createSign(new TreeMap<Object, Object>(params), key);
	}

	public static String createSign(SortedMap<Object, Object> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// Example: {b=2, a=1, c="", sign=X} with key K hashes "a=1&b=2&key=K".
			if (value != null && !"".equals(value) && !"sign".equals(entry.getKey())) {
				sb.append(entry.getKey()).append('=').append(value).append('&');
			}
		}
		sb.append("key=").append(key);
		return DigestUtils.md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
	}
}
