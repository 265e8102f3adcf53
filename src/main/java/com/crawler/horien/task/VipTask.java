/*
 * Runs membership jobs on Spring cron schedules: dealVipExpire every five minutes, the monthly
 * sendBirthdayCoupon and resetLotteryTicket, and a per-minute checkConsume, each delegated to
 * UserService. Every job first checks the same "open" switch and then takes a Redis lock keyed by
 * Constant.APP_ID. It returns without doing anything when the lock call fails and releases the key
 * in a finally block.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.service.UserService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.webhook.Warner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Async
public class VipTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(VipTask.class);

    @Autowired
    private UserService userService;

    /**
     * 处理会员过期
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void dealExpire() {
        if (!enableTask()) {
            return;
        }
        String lockKey = Constant.APP_ID + ":task:lock:vip:deal:expire";
        // Passes 10 as the lock's second argument, where the other jobs here pass 0. With no
        // catch, an exception from dealVipExpire goes on to the scheduler after the finally
        // unlocks.
        if (!RedisManager.lock(lockKey, 10)) {
            return;
        }
        try {
            LOGGER.info("===========会员过期处理开始==========");
            userService.dealVipExpire();
            LOGGER.info("===========会员过期处理结束==========");
        } finally {
            RedisManager.unlock(lockKey);
        }
    }

    /**
     * 每月发放生日券、重置抽奖券
     */
    @Scheduled(cron = "0 0 0 1 * ?")
    public void welfare() {
        if (!enableTask()) {
            return;
        }
        String lockKey = Constant.APP_ID + ":task:vip:welfare";
        // Fires at 00:00:00 on the first of each month. The two steps have separate catches that
        // report through Warner.send, so resetLotteryTicket still runs when sendBirthdayCoupon
        // fails.
        if (RedisManager.lock(lockKey, 0)) {
            try {
                LOGGER.info("===========每个月会员权利更新开始==========");
                try {
                    //发放生日优惠券
                    userService.sendBirthdayCoupon();
                } catch (Exception ex) {
                    Warner.send(ex);
                }

                try {
                    //重置抽奖券
                    userService.resetLotteryTicket();
                } catch (Exception ex) {
                    Warner.send(ex);
                }
                LOGGER.info("===========每个月会员权利更新结束==========");
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
    }

    /**
     * 每分钟检测用户消费
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    public void checkConsume() {
        if (!enableTask()) {
            return;
        }
        String lockKey = Constant.APP_ID + ":task:vip:check:consume";
        if (RedisManager.lock(lockKey, 0)) {
            try {
                LOGGER.info("===========每分钟检测一次用户消费开始==========");

                // Failures are sent through Warner.send rather than logged, and the outer finally
                // still releases the lock.
                try {
                    //检测用户消费
                    userService.checkConsume();
                } catch (Exception ex) {
                    Warner.send(ex);
                }
                LOGGER.info("===========每分钟检测一次用户消费结束==========");
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
    }
    /**
     * Only the exact value "open" enables these jobs; null disables them.
     */
    private boolean enableTask() {
        return "open".equals(Constant.SCHEDULED_IDENTIFICATE);
    }

}
