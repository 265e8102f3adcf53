/*
 * Declares lottery record storage and queries, listings filtered by shop, agent, lottery, user or
 * order, and red-package steps that start from a record id or a record.
 */
package com.crawler.horien.shop.service;

import com.crawler.beans.Page;
import com.crawler.horien.shop.model.ShopLotteryRecord;
import com.crawler.horien.wx.model.WxRedpackage;

import java.util.List;

public interface ShopLotteryRecordService {

    ShopLotteryRecord get(Long id);

    void insert(ShopLotteryRecord shopLotteryRecord);

    void update(ShopLotteryRecord shopLotteryRecord);

    /**
     * Page here is com.crawler.beans.Page, a different type from the com.crawler.mybatis.Page the
     * other services take.
     */
    Page<ShopLotteryRecord> findPage(Page<ShopLotteryRecord> page, Integer lotteryId, Long consumerId);

    List<ShopLotteryRecord> myRecords(Integer shopId, Integer agentId, String ccsAgentId, Integer lotteryId,
            Long uid, Long orderId);

    List<ShopLotteryRecord> findList(Integer agentId, Integer lotteryId, Long uid);

    List<ShopLotteryRecord> findLatest(Integer shopId, Long uid);

    WxRedpackage receiveRedpackage(Long recordId);

    ShopLotteryRecord queryRedpackage(Long recordId);

    /**
     * This overload works from a record and a WxRedpackage already in hand, while the one above
     * starts from a record id alone.
     */
    ShopLotteryRecord queryRedpackage(ShopLotteryRecord record, WxRedpackage redpackage);
}
