package com.crawler.horien.util;

import com.crawler.waf.config.WafProperties;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 微信网页授权跳转参数的 AES 加解密(AES/ECB/PKCS5Padding，URL 安全的 Base64)。
 * 密钥取自设置 weixin.params.aes.key，须为 16、24 或 32 个字节。
 */
public class AESUtil {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	private static final byte[] KEY = WafProperties.getProperty("weixin.params.aes.key", "CHANGE_ME_16BYTE")
			.getBytes(StandardCharsets.UTF_8);

	public static String aesEncrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeBase64URLSafeString(bytes);
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	public static String aesDecrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] bytes = cipher.doFinal(Base64.decodeBase64(content));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
