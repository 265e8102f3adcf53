/*
 * At midnight each day, runs the expiry check for shop activity assignments and then the one for
 * cards. The work is guarded by the scheduling switch and a Redis lock, so a run that cannot get
 * the lock skips both checks.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.shop.service.CardService;
import com.crawler.horien.shop.service.ShopActivityAssignmentService;
import com.crawler.redis.utils.RedisManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ShopTaskJob extends TaskBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShopTaskJob.class);

    @Autowired
    private ShopActivityAssignmentService shopActivityAssignmentService;

    @Autowired
    private CardService cardService;

    /**
     * 每日零点执行过期检测
     */
    @Scheduled(cron = "0 0 0 *  *  ?")
    public void checkExpired() {
        if(!enableTask()){
            return;
        }

        String lockKey = Constant.APP_ID + ":task:lock:shop:assignement:check:expired";
        if (RedisManager.lock(lockKey, Integer.valueOf(60))) {
            try {
                LOGGER.info("===========每天零点检测过期数据==========");

                // Each check has its own catch, so a failure in the assignment check is logged
                // with its stack trace and the card check still runs.
                try {
                    shopActivityAssignmentService.checkExpired();
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                try {
                    cardService.checkExpired();
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                LOGGER.info("===========每天零点检测过期数据==========");
            } finally {
                // The lock is released whatever the checks do.
                RedisManager.unlock(lockKey);
            }
        }
    }
}
