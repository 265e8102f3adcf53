// Stand-in for the maker's UC login simulator: gives out access tokens kept in Redis, and ends a user's tokens.
package com.crawler.uc.utils;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

import com.crawler.redis.utils.RedisManager;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.OauthAccessToken;

import redis.clients.jedis.Jedis;

public class UcSimulator {

	private static final String TOKEN_PREFIX = "uc:token:";

	private static final String USER_TOKENS_PREFIX = "uc:user:tokens:";

	/** Lifetime of a token in seconds (30 days unless set). */
	private static final int EXPIRES_IN = WafProperties.getPropertyForInteger("uc.token.expires", "2592000");

	public static OauthAccessToken generate(Long userId, String type) {
		OauthAccessToken token = new OauthAccessToken();
		token.setAccessToken(randomKey());
		token.setMacKey(randomKey());
		token.setUserId(userId);
		token.setExpiresAt(new Date(System.currentTimeMillis() + EXPIRES_IN * 1000L));
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			jedis.setex(TOKEN_PREFIX + token.getAccessToken(), EXPIRES_IN, RedisManager.toJSONString(token));
			jedis.sadd(USER_TOKENS_PREFIX + userId, token.getAccessToken());
			jedis.expire(USER_TOKENS_PREFIX + userId, EXPIRES_IN);
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
		return token;
	}

	public static void kick(String type, Long userId) {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			Set<String> tokens = jedis.smembers(USER_TOKENS_PREFIX + userId);
			for (String accessToken : tokens) {
				jedis.del(TOKEN_PREFIX + accessToken);
			}
			jedis.del(USER_TOKENS_PREFIX + userId);
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	/** The token stored for an access token, or null when unknown or expired. */
	public static OauthAccessToken find(String accessToken) {
		return RedisManager.get(TOKEN_PREFIX + accessToken, OauthAccessToken.class);
	}

	private static String randomKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
