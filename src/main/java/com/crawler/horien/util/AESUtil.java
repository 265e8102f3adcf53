/*
 * Encrypts and decrypts strings with AES-GCM under one key read at class load; aesDecrypt accepts
 * only what aesEncrypt produced. Each call draws a fresh random IV, so equal inputs give different
 * outputs, and any failure, such as a bad key length or an altered token, surfaces as
 * IllegalStateException.
 */
package com.crawler.horien.util;

import com.crawler.waf.config.WafProperties;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 微信网页授权跳转参数的 AES 加解密(AES/GCM/NoPadding，随机 12 字节 IV 置于密文之前，URL 安全的 Base64)。
 * 密钥取自设置 weixin.params.aes.key，须为 16、24 或 32 个字节。
 */
public class AESUtil {

	private static final String ALGORITHM = "AES/GCM/NoPadding";

	private static final int IV_LENGTH = 12;

	/**
	 * The key is the UTF-8 bytes of the setting, so its required length counts bytes, not
	 * characters.
	 */
	private static final byte[] KEY = WafProperties.getProperty("weixin.params.aes.key", "CHANGE_ME_16BYTE")
			.getBytes(StandardCharsets.UTF_8);

	public static String aesEncrypt(String content) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
			byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			// Layout is IV, then ciphertext with its 16-byte tag: a 5-byte input gives 12 + 5 + 16
			// = 33 bytes, which encode to 44 URL-safe characters.
			byte[] message = Arrays.copyOf(iv, IV_LENGTH + bytes.length);
			System.arraycopy(bytes, 0, message, IV_LENGTH, bytes.length);
			return Base64.encodeBase64URLSafeString(message);
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	public static String aesDecrypt(String content) {
		try {
			byte[] message = Base64.decodeBase64(content);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The IV comes from the first 12 bytes; doFinal decrypts the rest and checks its tag.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, message, 0, IV_LENGTH));
			byte[] bytes = cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
