/*
 * Wakes background synchronisation. Every two minutes it checks two Redis flags and starts either
 * the lottery sync or the CCS sync, and every thirty minutes it retries failed CCS syncs. Both
 * jobs run only when lottery.sync.thread.num is positive, scheduling is enabled and their own
 * Redis lock is obtained.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.ccs.CcsFailSyncUtils;
import com.crawler.horien.common.ccs.CcsSyncUtils;
import com.crawler.horien.util.LotteryUtils;
import com.crawler.redis.utils.RedisManager;
import com.crawler.waf.config.WafProperties;
import com.crawler.webhook.Warner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * 抽奖相关的 任务
 *
 */
@Component
@Async
public class LotteryTask extends TaskBase{

    private static final Logger LOGGER = LoggerFactory.getLogger(LotteryTask.class);
    /**
     * Read once when the class loads, with a default of "0", so both jobs stay idle unless the
     * property sets a positive count.
     */
    public static final int LOTTERY_SYNC_THREADS = WafProperties.getPropertyForInteger("lottery.sync.thread.num", "0");

    /**
     * 每隔2分钟 同步一次
     */
    @Scheduled(cron = "10 0/2 * *  *  ?")
    public void awakeSync(){
        if(LOTTERY_SYNC_THREADS > 0 && enableTask()) {
            String lockKey = Constant.APP_ID + ":task:lock:ccs:awakesync";
            if (RedisManager.lock(lockKey, Integer.valueOf(60))) {
                LOGGER.info("===========每2分钟 唤醒一次同步==========");
                boolean needSync = false;
                boolean needSyncCcs = false;
                Jedis jedis = null;
                try {
                    jedis = RedisManager.getJedis();
                    // Lottery data takes priority: the CCS flag is checked only when luckyUser is
                    // absent, so at most one sync is woken per run.
                    needSync = jedis.exists("luckyUser");

                    if(!needSync){
                        needSyncCcs = jedis.exists("horien.ccs.sync");
                    }
                } finally {
                    // The lock is released and the connection closed before any sync is woken, so
                    // the awakened work runs outside this lock. An unlock failure is only logged,
                    // so the connection still gets closed.
                    try {
                        RedisManager.unlock(lockKey);
                    } catch (Exception ex) {
                        LOGGER.error(ex.getMessage(), ex);
                    }
                    if(null != jedis)
                        jedis.close();
                }

                // No catch covers the Redis checks, so an exception there propagates after the
                // finally block and neither sync is woken.
                if(needSync){
                    LotteryUtils.awakeSync();
                }else if(needSyncCcs){
                    CcsSyncUtils.awakeSync();
                }

                LOGGER.info("===========每2分钟 唤醒一次同步 结束==========");
            }
        }
    }

    @Scheduled(cron = "20 0/30 * *  *  ?")
    public void reSync(){
        if(LOTTERY_SYNC_THREADS > 0 && enableTask()) {
			String lockKey = Constant.APP_ID + ":task:lock:ccs:resync";
			if (RedisManager.lock(lockKey, Integer.valueOf(60))) {
				LOGGER.info("===========ccs同步失败数据30分钟重新同步一次==========");
				try {
					CcsFailSyncUtils.exec();
					LOGGER.info("ccs同步完成");
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					// On failure, besides logging the stack trace, an alert carrying the exception
					// message is sent through Warner.
					Warner.send("每日统计异常：" + e.getMessage());
				} finally {
					RedisManager.unlock(lockKey);
				}
				LOGGER.info("===========ccs同步失败数据30分钟重新同步一次 结束==========");
			}
		}
	}
}
