/*
 * Runs the application's recurring background jobs on Spring cron schedules, handing each job's
 * work to an injected service or to static cache and Redis helpers. Every job except
 * checkRedisPool and refreshConstants first checks enableTask, so one configuration value switches
 * the whole set off. Jobs that must not overlap take a Redis lock keyed by Constant.APP_ID plus a
 * task name. They do their work only when the lock call returns true and release the key in a
 * finally block. Most jobs catch and log errors around each step, so one failing service call does
 * not stop the steps after it.
 */
package com.crawler.horien.task;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.ActivityNavManager;
import com.crawler.horien.common.BannerManager;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.SignAgreementCheckManager;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.model.User;
import com.crawler.horien.service.AppService;
import com.crawler.horien.service.CommunityActivityService;
import com.crawler.horien.service.CouponService;
import com.crawler.horien.service.CrowdActivityService;
import com.crawler.horien.service.GroupActivityService;
import com.crawler.horien.service.HelpService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.LuckydrawActivityService;
import com.crawler.horien.service.OneScoreService;
import com.crawler.horien.service.SeckillActivityService;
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
public class TaskJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskJob.class);

    /**
     * Services injected by Spring; the scheduled methods below call into them and hold no other
     * state of their own.
     */
    @Autowired
    private SeckillActivityService seckillActivityService;
    @Autowired
    private GroupActivityService groupActivityService;
    @Autowired
    private LuckydrawActivityService luckydrawActivityService;
    @Autowired
    private CrowdActivityService crowdActivityService;
    @Autowired
    private OneScoreService oneScoreService;
    @Autowired
    private CouponService couponService;
    @Autowired
    private IndentService indentService;
    @Autowired
    private HelpService helpService;
    @Autowired
    private UserService userService;
    @Autowired
    private AppService appService;
    @Autowired
    private CommunityActivityService communityActivityService;

    /**
     * Fires at second 0 of every minute. The seven calls each sit in their own try/catch, so an
     * exception from one is logged with its stack trace and the rest still run in the listed
     * order.
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    public void reSet() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每分钟更新活动状态开始==========");
        try {
            seckillActivityService.updateStateByTime();// 按时间刷新状态
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            groupActivityService.updateStateByTime();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            luckydrawActivityService.updateStateByTime();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            crowdActivityService.updateStatebyTime();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            oneScoreService.updateStateByTime();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            couponService.updateStateByTime();// 优惠券状态刷新
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            userService.removeBanSpeaking();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        LOGGER.info("===========每分钟更新活动状态结束==========");
    }

    // 0/30 * * * * ? 每30秒刷一次
    @Scheduled(cron = "0/30 * * * * ?")
    public void updateLuckyDetail() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每30秒刷新一次定时开奖 开始==========");
        try {
            // Fires at seconds 0 and 30 of each minute, separately from the per-minute
            // updateStateByTime call that reSet makes on the same service.
            oneScoreService.updateStateByTimeAno();// 按时间刷新状态
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每30秒刷新一次定时开奖 结束==========");
    }

    // 0 0/5 * * * ?
    @Scheduled(cron = "0 0/5 * * * ?")
    public void updateSeckillOrderAndCount() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每两五钟刷掉秒杀未支付的订单 开始==========");
        try {
            // Fires at second 0 of minutes 0, 5, 10 and so on, up to 55 in each hour.
            seckillActivityService.updateSeckillOrderAndCount();// 刷掉秒杀未支付的订单
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每五分钟刷掉秒杀未支付的订单 结束==========");
    }

    /**
     * Fires at second 0 of minutes 0, 3, 6 and so on, up to 57, so twenty runs an hour.
     */
    @Scheduled(cron = "0 0/3 * * * ?")
    public void indentGroupRefund() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每五分钟从redis取出失败的拼团退款 开始==========");
        try {
            groupActivityService.indentGroupRefund();// 从redis取出失败的拼团退款
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每五分钟从redis取出失败的拼团退款 结束==========");
    }

    @Scheduled(cron = "0 0/5 * * * ?")
    public void groupFailToRefund() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每五分钟执行一次拼团失败的退款操作 开始==========");
        try {
            // Shares the five-minute schedule with updateSeckillOrderAndCount and
            // crowdFailToRefund, but each job catches its own errors.
            groupActivityService.groupFailToRefund();// 拼团失败的退款
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每五分钟执行一次拼团失败的退款操作 结束==========");
    }

    @Scheduled(cron = "0 0/5 * * * ?")
    public void crowdFailToRefund() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每五分钟执行一次众筹失败的退款操作 开始==========");
        try {
            crowdActivityService.crowdFailToRefund();// 众筹失败的退款操作
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每五分钟执行一次众筹失败的退款操作 结束==========");
    }

    /**
     * Fires once a month at 10:15:00 on the 15th. The five purges are independent: if
     * deleteOverdueSeckill throws, for example, the crowd, group and help purges still run.
     */
    @Scheduled(cron = "0 15 10 15 * ?")
    public void deleteLuckyDraw() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每月15日上午10:15触发删除各活动过期数据 开始==========");
        try {
            luckydrawActivityService.deleteOverdueLuckyDraw();// 删除过期抽奖活动
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        try {
            seckillActivityService.deleteOverdueSeckill();// 删除过期秒杀活动
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);

        }
        try {
            crowdActivityService.deleteOverdueSeckill();// 删除过期众筹活动
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);

        }

        try {
            groupActivityService.deleteOverdueGroup();// 删除过期拼团活动
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);


        }
        try {
            helpService.deleteOverdueHelp();// 删除过期助力活动
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);


        }
        LOGGER.info("===========每月15日上午10:15触发删除各活动过期数据 结束==========");
    }

    // 每十分钟执行执行一次将大于30分钟未支付的订单设为取消，库存返还
    @Scheduled(cron = "0 0/10 * * * ?")
    public void retrunsStockNum() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每十分钟执行执行一次将大于30分钟未支付的订单设为取消，库存返还 开始==========");
        try {
            indentService.retrunsStockNum();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每十分钟执行执行一次将大于30分钟未支付的订单设为取消，库存返还 结束==========");
    }

    @Scheduled(cron = "0 0/1 * * * ?")
    public void getContent() {
        if (!enableTask()) {
            return;
        }
        LOGGER.info("===========每分钟执行执行一次获取首页信息 开始==========");
        try {
            // Runs each minute. Any value getIndexData returns is not used here.
            appService.getIndexData();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每分钟执行执行一次获取首页信息 结束==========");
    }

    /**
     * 每2秒执行一次（检查社区活动状态）
     */
    @Scheduled(cron = "0/2 * * * * ?")
    public void checkCommunityActivityStatus() {
        if (!enableTask()) {
            return;
        }
        try {
            // No Redis lock guards this two-second job, so every tick calls the service directly.
            communityActivityService.checkCommunityActivityStatus();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * 积分金币同步
     */
    @Async
    @Scheduled(cron = "0 5/10 * * * ?")
    public void syncPoint() {
        if (!enableTask()) {
            return;
        }
        // Fires at minutes 5, 15, 25, 35, 45 and 55, offset by five minutes from the jobs that
        // start at minute 0.
        final String lockKey = Constant.APP_ID + ":task:point:sync";
        if (RedisManager.lock(lockKey, 0)) {
            // The drain runs on a new thread, so this method returns right after starting it. That
            // thread's finally releases the lock taken here, so the lock spans the whole drain and
            // not just this method.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.info("积分同步开始----");
                    long startTime = System.currentTimeMillis();
                    try {
                        CacheUser cacheUser = UserCacheManager.popSyncCacheUser();
                        // Pops cached users one at a time until popSyncCacheUser returns null. An
                        // exception from syncToDatabase ends the loop for this run, and the
                        // finally still unlocks.
                        while (cacheUser != null) {
                            LOGGER.info("用户积分金币同步到数据库：{}", cacheUser.getUserId());
                            userService.syncToDatabase(cacheUser);
                            cacheUser = UserCacheManager.popSyncCacheUser();
                        }
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    } finally {
                        RedisManager.unlock(lockKey);
                    }
                    // Logged after the finally, so the elapsed milliseconds cover both the drain
                    // and the unlock; a start at 1000 and an end at 1250 logs 250.
                    LOGGER.info("积分同步结束（" + (System.currentTimeMillis() - startTime) + "）----");
                }
            }
            ).start();
        }
    }

    /**
     * 写入签约用户id到数据库
     */
    @Async
    @Scheduled(cron = "0 0/1 * * * ?")
    public void syncSignAgreement() {
        if (!enableTask()) {
            return;
        }
        final String lockKey = Constant.APP_ID + ":task:sign:agreement:sync";
        if (RedisManager.lock(lockKey, 0)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.info("同步签约开始----");
                    long startTime = System.currentTimeMillis();
                    try {
                        Long userId = UserCacheManager.popSignAgreementUserId();
                        while (userId != null) {
                            LOGGER.info("同步签约用户：{}", userId);
                            // Builds a User holding only the id and the signed flag and passes it
                            // to updateEntity. The loop ends when popSignAgreementUserId returns
                            // null.
                            User u = new User();
                            u.setUserId(userId);
                            u.setIsSignAgreement(true);
                            userService.updateEntity(u);
                            userId = UserCacheManager.popSignAgreementUserId();
                        }
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    } finally {
                        RedisManager.unlock(lockKey);
                    }
                    LOGGER.info("同步签约结束（" + (System.currentTimeMillis() - startTime) + "）----");
                }
            }
            ).start();
        }
    }

    /**
     * 检测用户签约情况
     */
    @Async
    @Scheduled(cron = "0 0/1 * * * ?")
    public void checkSignAgreement() {
        if (!enableTask()) {
            return;
        }
        final String lockKey = Constant.APP_ID + ":task:sign:agreement:check";
        // Unlike syncPoint and syncSignAgreement, this work runs on the calling thread, so the
        // lock is released before the method returns.
        if (RedisManager.lock(lockKey, 0)) {
            try {
                User user = SignAgreementCheckManager.pop();
                while (user != null) {
                    // The flag comes from CcsUtil's check of the user's phone. Boolean.TRUE.equals
                    // treats a null result as unsigned, so only a true result passes the id to
                    // appendSignAgreementQueue, and the popped User is otherwise discarded.
                    user.setIsSignAgreement(CcsUtil.verifyUserAuthorizedSigning(user.getPhone()));
                    if (Boolean.TRUE.equals(user.getIsSignAgreement())) {
                        UserCacheManager.appendSignAgreementQueue(user.getUserId());
                    }
                    user = SignAgreementCheckManager.pop();
                }
                // Reached only after the check queue is empty. If any verification throws, the
                // catch skips this call for the run.
                userService.checkSignAgreement();
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
    }

    /**
     * 清理签约
     */
    @Async
    @Scheduled(cron = "0 15 22 * * ?")
    public void clearSignAgreement() {
        if (!enableTask()) {
            return;
        }
        // Fires daily at 22:15:00. The thread has no catch, so an exception from
        // clearSignAgreement still unlocks in finally but skips the end log.
        final String lockKey = Constant.APP_ID + ":task:sign:agreement:clear";
        if (RedisManager.lock(lockKey, 0)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.info("清理签约开始----");
                    long startTime = System.currentTimeMillis();
                    try {
                        userService.clearSignAgreement();
                    } finally {
                        RedisManager.unlock(lockKey);
                    }
                    LOGGER.info("清理签约结束（" + (System.currentTimeMillis() - startTime) + "）----");
                }
            }
            ).start();
        }
    }

    /**
     * 同步用户手机号码修改
     */
    @Scheduled(cron = "0 2/10 * * * ?")
    public void syncPhoneChange() {
        if (!enableTask()) {
            return;
        }
        final String lockKey = Constant.APP_ID + ":task:phone:change:sync:2018";
        // Fires at minutes 2, 12, 22 and so on, up to 52. A failure is logged and also sent as a
        // text alert through Warner.send.
        if (RedisManager.lock(lockKey, 0)) {
            try {
                LOGGER.info("同步手机号变更开始----");
                userService.syncChangeMobile();
                LOGGER.info("同步手机号变更结束----");
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
                Warner.send("同步手机号码错误" + e.getMessage());
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
    }

    /**
     * 清理用户缓存及积分金币
     */
    @Scheduled(cron = "0 0 0 1 1 ?")
    public void clearUserCache() {
        if (!enableTask()) {
            return;
        }
        final String lockKey = Constant.APP_ID + ":task:usercache:clear";
        // Fires only at 00:00:00 on January 1. The cache is cleared before credit, so an exception
        // in clearAll skips clearCredit and triggers the Warner alert.
        if (RedisManager.lock(lockKey, 0)) {
            try {
                LOGGER.info("清除用户缓存----");
                UserCacheManager.clearAll();
                LOGGER.info("清除用户缓存结束----");
                LOGGER.info("清除用户积分金币----");
                userService.clearCredit();
                LOGGER.info("清除用户积分金币结束----");
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
                Warner.send("清除用户缓存错误" + e.getMessage());
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
    }

    /**
     * 每30分钟检测一次redis连接池
     */
    @Scheduled(cron = "0 0/30 * * * ?")
    public void checkRedisPool() {
        LOGGER.info("===========每分钟检测一下redis 连接池 开始==========");
        try {
            // Runs every 30 minutes with no enableTask check and no lock, and logs the pool info
            // serialized to JSON by fastjson.
            LOGGER.info(JSON.toJSONString(RedisManager.getPoolInfo()));
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        LOGGER.info("===========每分钟检测一下redis 连接池 结束==========");
    }

    /**
     * 刷新活动导航和轮播图缓存
     */
    @Async
    @Scheduled(cron = "0 0/1 * * * ?")
    public void refreshConstants() {
        // No enableTask check. ActivityNavManager refreshes before BannerManager, so an exception
        // in the first skips the second.
        try {
            ActivityNavManager.refresh();
            BannerManager.refresh();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }

    }

    /**
     * The comparison is null-safe: a null or any value other than "open" disables every job that
     * calls this.
     */
    private boolean enableTask() {
        return "open".equals(Constant.SCHEDULED_IDENTIFICATE);
    }

}
