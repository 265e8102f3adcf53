/*
 * Starts Redis channel subscriptions once per JVM. The event channel is subscribed whenever
 * listening is enabled, and the consume channel only when LISTEN_CONSUME is also on.
 */
package com.crawler.horien.config;

import com.crawler.horien.common.Constant;
import com.crawler.horien.listener.ConsumePubSubListener;
import com.crawler.horien.listener.EventPubSubListener;
import com.crawler.redis.thread.RedisSubThread;
import com.crawler.waf.listener.RedisPubSubListener;

/**
 * 初始化redis 订阅监听
 */
public class RedisSubscribeInitializer {

	private static boolean INIT_STATE = false;
	

	public static synchronized void init() {
		if (INIT_STATE) {
			return;
		}
		// The flag is set before the enable check, so a call made while disabled still blocks
		// every later call from subscribing.
		INIT_STATE = true;
		if(!Constant.ENABLE_MESSAGE_LISTENER){
			return;
		}
		if(Constant.LISTEN_CONSUME){
			subscribe("HORIEN_CONSUME",new ConsumePubSubListener());
		}
		subscribe("HORIEN_EVENT",new EventPubSubListener());
	}

	private static synchronized void subscribe(String channel,RedisPubSubListener listener) {
		// Each channel gets its own started thread, which runs the listener.
		RedisSubThread subThread = new RedisSubThread(listener, channel);
		subThread.start();
	}
}
