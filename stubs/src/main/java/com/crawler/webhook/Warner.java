// Stand-in for the maker's com.crawler.webhook.Warner: the chat-service webhook is outside, so a warning is logged.
package com.crawler.webhook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Warner {

	private static final Logger LOGGER = LoggerFactory.getLogger(Warner.class);

	public static void send(String message) {
		LOGGER.warn(message);
	}

	public static void send(Throwable ex) {
		LOGGER.warn(ex.getMessage(), ex);
	}
}
