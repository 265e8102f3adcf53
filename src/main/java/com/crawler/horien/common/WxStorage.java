/*
 * Caches WeChat user info as fastjson JSON in Redis under a prefix plus the openId, writing it
 * with a timeout and reading it back into WeixinUser.
 */
package com.crawler.horien.common;

import com.alibaba.fastjson.JSON;
import com.crawler.redis.utils.RedisManager;
import com.crawler.weixin.vo.WeixinUser;

/**
 * 公众号网页授权得到的微信用户信息，按 openId 存放，有效期与网页授权的 access_token 相同(2小时)
 */
public class WxStorage {

	private static final String PREFIX = Constant.APP_ID + ":wx:user:";
	/**
	 * In seconds: 7200 seconds is two hours.
	 */
	private static final int TIMEOUT = 7200;

	public static void setWxUser(String openId, WeixinUser user) {
		RedisManager.set(PREFIX + openId, JSON.toJSONString(user), TIMEOUT);
	}

	/**
	 * 未授权或已过期时返回 null
	 */
	public static WeixinUser getWxUser(String openId) {
		String value = RedisManager.get(PREFIX + openId);
		// An empty stored value is treated the same as a missing key.
		if (value == null || "".equals(value)) {
			return null;
		}
		return JSON.parseObject(value, WeixinUser.class);
	}
}
