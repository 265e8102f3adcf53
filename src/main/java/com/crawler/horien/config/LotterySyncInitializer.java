/*
 * Polls Redis for the key "luckyUser" every 30 seconds and wakes the lottery sync whenever it
 * exists. init guards against a second start. While the thread count is above zero, run loops on
 * the calling thread and returns only if interrupted, holding the class lock the whole time.
 */
package com.crawler.horien.config;

import com.crawler.horien.util.LotteryUtils;
import com.crawler.redis.utils.RedisManager;
import com.crawler.waf.config.WafProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * 抽奖同步初始化
 */
public class LotterySyncInitializer {

	/**
	 * Read once when the class loads. The default "0" makes run return at once without polling.
	 */
	public static final int LOTTERY_SYNC_THREADS =  WafProperties.getPropertyForInteger("lottery.sync.thread.num", "0");
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LotterySyncInitializer.class);
	
	private static boolean INIT_STATE = false;
	
	public static synchronized void init(){
		if (INIT_STATE) {
			return;
		}
		INIT_STATE=true;
		LOGGER.info("抽奖同步初始化");
		run();
	}

	/**
	 * 定时检查是否有中奖用户，有则唤醒抽奖同步
	 */
	public static synchronized void run() {
		if(LOTTERY_SYNC_THREADS > 0){
			try {
				while (true) {
					LOGGER.info("===========唤醒抽奖同步==========");
					boolean neesSync = false;
					Jedis jedis = null;
					try {
						// A connection is taken and released in each pass, so no Jedis instance is
						// held during the 30-second sleep.
						jedis = RedisManager.getJedis();
						neesSync = jedis.exists("luckyUser");
					} finally {
						if (null != jedis)
							jedis.close();
					}
					if(neesSync){
						LotteryUtils.awakeSync();
					}
					Thread.sleep(30000);
				}
			} catch (InterruptedException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
}
