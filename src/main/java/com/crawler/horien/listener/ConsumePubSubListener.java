/*
 * Handles HORIEN_CONSUME Redis messages, each holding a user id as text. It logs the message,
 * waits two seconds, then calls UserService.onConsumeListener for that user.
 */
package com.crawler.horien.listener;

import com.crawler.component.SpringContextUtil;
import com.crawler.horien.common.Constant;
import com.crawler.horien.service.UserService;
import com.crawler.waf.listener.RedisPubSubListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumePubSubListener extends RedisPubSubListener {

	private Logger logger = LoggerFactory.getLogger(getClass());

	public static final String CHANNEL_NAME = "HORIEN_CONSUME";

	@Override
	public void onMessage(String channel, String message) {
		try {
			logger.info(Constant.APP_NODE_ID + "收到新消息:" + message);
			// A non-numeric message throws NumberFormatException, which the catch below logs, and
			// the user is never processed.
			Long userId = Long.parseLong(message);
			Thread.sleep(2000);
			// The bean is looked up from the Spring context on each message.
			UserService userService = SpringContextUtil.getBean(UserService.class);
			userService.onConsumeListener(userId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

}
