/*
 * When the context is refreshed, starts Redis subscriptions, then runs lottery sync on a daemon
 * thread so that startup does not wait for it.
 */
package com.crawler.horien.config;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * 启动时初始化 redis 订阅监听与抽奖同步（抽奖同步一直循环，放在单独线程）
 */
@Component
public class StartupInitializer implements ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Skips events from child contexts, so this runs only for the root context.
		if (event.getApplicationContext().getParent() != null) {
			return;
		}
		RedisSubscribeInitializer.init();
		Thread lotterySync = new Thread(LotterySyncInitializer::init, "lottery-sync-init");
		lotterySync.setDaemon(true);
		lotterySync.start();
	}
}
