/*
 * Every five minutes, fetches the red packets WxRedpackageService lists as not received. For each
 * one tied to a shop lottery, it asks ShopLotteryRecordService to query the packet against its
 * record. A run needs the enableTask switch inherited from TaskBase and a Redis lock taken with a
 * second argument of 10, released in finally.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.shop.model.ShopLotteryRecord;
import com.crawler.horien.shop.service.ShopLotteryRecordService;
import com.crawler.horien.wx.model.WxRedpackage;
import com.crawler.horien.wx.service.WxRedpackageService;
import com.crawler.redis.utils.RedisManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class WxRedpackageTask extends TaskBase{

    private static final Logger LOGGER = LoggerFactory.getLogger(WxRedpackageTask.class);

    @Autowired
    private WxRedpackageService wxRedpackageService;
    @Autowired
    private ShopLotteryRecordService shopLotteryRecordService;

    @Scheduled(cron = "0 0/5 * * * ?")
    public void checkRedpackage() {
        if (!enableTask()) {
            return;
        }
        String lockKey = Constant.APP_ID + ":task:lock:wx:redpackage:check";
        if (!RedisManager.lock(lockKey, 10)) {
            return;
        }
        try {
            LOGGER.info("===========每5分钟检测红包==========");
            List<WxRedpackage> items = wxRedpackageService.findUnReceived();
            for (WxRedpackage item : items) {
                try {
                    // Only "shop_lottery" items are handled; other types are skipped. The text id
                    // is parsed, so "42" loads record 42, while a non-numeric id throws and the
                    // per-item catch logs it and moves on.
                    if ("shop_lottery".equals(item.getTargetType())) {
                        //商城抽奖
                        ShopLotteryRecord record = shopLotteryRecordService.get(Long.parseLong(item.getTargetId()));
                        shopLotteryRecordService.queryRedpackage(record, item);
                    }
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
            LOGGER.info("===========每5分钟检测红包 End ==========");
        } finally {
            RedisManager.unlock(lockKey);
        }
    }

}
