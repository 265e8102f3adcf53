// Stand-in for the maker's Redis subscriber thread: subscribes a listener to one channel, again after a lost connection.
package com.crawler.redis.thread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.crawler.redis.utils.RedisManager;
import com.crawler.waf.listener.RedisPubSubListener;

import redis.clients.jedis.Jedis;

public class RedisSubThread extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(RedisSubThread.class);

	private final RedisPubSubListener listener;

	private final String channel;

	public RedisSubThread(RedisPubSubListener listener, String channel) {
		super("redis-sub-" + channel);
		this.listener = listener;
		this.channel = channel;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try (Jedis jedis = RedisManager.getJedis()) {
				jedis.subscribe(listener, channel);
			} catch (Exception ex) {
				LOGGER.error("redis subscribe " + channel + ": " + ex.getMessage(), ex);
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}
}
