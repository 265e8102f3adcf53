package com.crawler.horien.common;

import com.crawler.uc.utils.UcManager;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.security.authens.OauthAccessToken;

/**
 * 门店小程序消费者的登录与当前消费者。消费者与会员使用同一套 UC 令牌，令牌中的用户ID即消费者ID。
 */
public class ConsumerUcManager {

	/**
	 * 消费者登录，返回访问令牌
	 */
	public static OauthAccessToken simpleLogin(Long consumerId) {
		return UcSimulator.generate(consumerId, "MAC");
	}

	/**
	 * 当前消费者ID，未登录时按 UcManager 的规则拒绝
	 */
	public static Long getUserId() {
		return UcManager.getLongUserId();
	}

	/**
	 * 当前消费者ID
	 * @param anonymous 为 true 时未登录返回 null
	 */
	public static Long getUserId(boolean anonymous) {
		return UcManager.getLongUserId(anonymous);
	}
}
