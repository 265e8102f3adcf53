// Stand-in for the maker's mini program helper: sign-in (code2session) is not rebuilt, the session is worked out from the code without network.
package com.crawler.weixin.weapp.util;

import com.alibaba.fastjson.JSON;
import com.crawler.social.config.WeixinConstant;
import com.crawler.weixin.weapp.model.WeappLoginInfo;
import com.crawler.weixin.weapp.model.WeappPhoneInfo;
import com.crawler.weixin.weapp.model.WeappSession;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeappUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(WeappUtil.class);

	public static final String APP_ID = WeixinConstant.WEAPP_APP_ID;

	public static final String APP_SECRET = WeixinConstant.WEAPP_APP_SECRET;

	public static WeappSession getSessionByCode(String code) {
		return getSessionByCode(APP_ID, APP_SECRET, code);
	}

	/**
	 * The same code always gives the same session: the openid is a digest of app id and code, the session key
	 * a digest of app secret, app id and code.
	 *
	 * @return null for an empty code
	 */
	public static WeappSession getSessionByCode(String appId, String appSecret, String code) {
		if (code == null || code.trim().isEmpty()) {
			return null;
		}
		WeappSession session = new WeappSession();
		session.setOpenid(openid(appId, code));
		byte[] key = Arrays.copyOf(sha256(appSecret + "|" + appId + "|" + code), 16);
		session.setSessionKey(Base64.getEncoder().encodeToString(key));
		return session;
	}

	/**
	 * Decrypts getPhoneNumber's data with the session key.
	 *
	 * @return null when the data are missing or do not decrypt
	 */
	public static WeappPhoneInfo getPhoneInfo(WeappLoginInfo.PhoneData phoneData, String sessionKey) {
		if (phoneData == null || phoneData.getEncryptedData() == null || phoneData.getIv() == null
				|| sessionKey == null) {
			return null;
		}
		try {
			byte[] plain = new AES().decrypt(Base64.getMimeDecoder().decode(phoneData.getEncryptedData()),
					Base64.getMimeDecoder().decode(sessionKey), Base64.getMimeDecoder().decode(phoneData.getIv()));
			if (plain == null) {
				return null;
			}
			return JSON.parseObject(new String(plain, StandardCharsets.UTF_8), WeappPhoneInfo.class);
		} catch (InvalidAlgorithmParameterException | RuntimeException e) {
			LOGGER.warn("phone data do not decrypt: {}", e.getMessage());
			return null;
		}
	}

	/** A 28-character openid, as WeChat's are, worked out from app id and code */
	static String openid(String appId, String code) {
		String digest = Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(appId + "|" + code));
		return "o" + digest.substring(0, 27);
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
