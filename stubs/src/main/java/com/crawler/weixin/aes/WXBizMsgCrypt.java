// Stand-in for the maker's WeChat message-push crypto: SHA1 signature check and AES-CBC decryption with the 43-character EncodingAESKey.
package com.crawler.weixin.aes;

import com.alibaba.fastjson.JSON;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.springframework.http.HttpStatus;
import org.w3c.dom.NodeList;

public class WXBizMsgCrypt {

	private final String token;

	private final byte[] aesKey;

	private final String appId;

	public WXBizMsgCrypt(String token, String encodingAesKey, String appId) {
		if (encodingAesKey == null || encodingAesKey.length() != 43) {
			throw new IllegalArgumentException("EncodingAESKey must have 43 characters");
		}
		this.token = token;
		this.aesKey = Base64.decodeBase64(encodingAesKey + "=");
		this.appId = appId;
	}

	/**
	 * Checks the server's signature: sha1 of token, timestamp and nonce, sorted and joined.
	 *
	 * @throws WafSimpleException (403) when it does not match
	 */
	public void verifyUrl(String signature, String timestamp, String nonce, String echostr) {
		if (signature == null || !signature.equals(sign(token, timestamp, nonce))) {
			throw forbidden();
		}
	}

	/**
	 * Checks the signature and decrypts the pushed message's Encrypt field.
	 *
	 * @param signature the message signature (over token, timestamp, nonce and Encrypt) or the URL signature
	 *                  (over token, timestamp and nonce): WeChat sends both, and the controllers hand over the URL one
	 * @param postData  the pushed body, JSON or XML as format says
	 * @param format    "JSON" or "XML"
	 * @return the plain message, in the same format
	 * @throws WafSimpleException 403 when the signature does not match, 400 when the message does not decrypt
	 */
	public String decryptMsg(String signature, String timestamp, String nonce, String postData, String format) {
		String encrypt = encryptField(postData, format);
		if (encrypt == null) {
			throw badMessage("the message has no Encrypt field");
		}
		if (signature == null || !(signature.equals(sign(token, timestamp, nonce, encrypt))
				|| signature.equals(sign(token, timestamp, nonce)))) {
			throw forbidden();
		}
		byte[] plain;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
					new IvParameterSpec(Arrays.copyOfRange(aesKey, 0, 16)));
			plain = cipher.doFinal(Base64.decodeBase64(encrypt));
		} catch (GeneralSecurityException e) {
			throw badMessage("the message does not decrypt: " + e.getMessage());
		}
		// PKCS#7 padding to 32-byte blocks
		int pad = plain.length == 0 ? 0 : plain[plain.length - 1] & 0xff;
		if (pad < 1 || pad > 32 || pad > plain.length) {
			throw badMessage("bad padding");
		}
		int end = plain.length - pad;
		// 16 random bytes, the message length (4 bytes, network order), the message, the app id
		if (end < 20) {
			throw badMessage("message too short");
		}
		int length = ((plain[16] & 0xff) << 24) | ((plain[17] & 0xff) << 16) | ((plain[18] & 0xff) << 8)
				| (plain[19] & 0xff);
		if (length < 0 || 20 + length > end) {
			throw badMessage("bad message length");
		}
		String message = new String(plain, 20, length, StandardCharsets.UTF_8);
		String fromAppId = new String(plain, 20 + length, end - 20 - length, StandardCharsets.UTF_8);
		if (!fromAppId.equals(appId)) {
			throw badMessage("the message is for another app id");
		}
		return message;
	}

	private static WafSimpleException forbidden() {
		return new WafSimpleException(HttpStatus.FORBIDDEN, "WEIXIN/SIGNATURE", "signature does not match");
	}

	private static WafSimpleException badMessage(String message) {
		return new WafSimpleException(HttpStatus.BAD_REQUEST, "WEIXIN/MESSAGE", message);
	}

	private static String encryptField(String postData, String format) {
		if (postData == null) {
			return null;
		}
		try {
			if ("XML".equalsIgnoreCase(format)) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				NodeList nodes = factory.newDocumentBuilder()
						.parse(new ByteArrayInputStream(postData.getBytes(StandardCharsets.UTF_8)))
						.getElementsByTagName("Encrypt");
				return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
			}
			return JSON.parseObject(postData).getString("Encrypt");
		} catch (Exception e) {
			throw badMessage("the message does not parse: " + e.getMessage());
		}
	}

	private static String sign(String... parts) {
		String[] sorted = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			sorted[i] = parts[i] == null ? "" : parts[i];
		}
		Arrays.sort(sorted);
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			return Hex.encodeHexString(sha1.digest(String.join("", sorted).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
