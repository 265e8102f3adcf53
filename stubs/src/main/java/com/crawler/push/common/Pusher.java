// Stand-in for the maker's JPush sender. JPush is not rebuilt: a push is logged, not sent.
package com.crawler.push.common;

import com.alibaba.fastjson.JSON;
import com.crawler.push.bean.PushBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pusher {

	private static final Logger LOGGER = LoggerFactory.getLogger(Pusher.class);

	/** A notification to one user */
	protected static void send(PushBody body, Long targetUserId) {
		LOGGER.info("push to user {} (not sent): {}", targetUserId, JSON.toJSONString(body));
	}

	/** A notification to all users */
	public static void notification(PushBody body) {
		LOGGER.info("push to all (not sent): {}", JSON.toJSONString(body));
	}
}
