/*
 * Declares activity listing and lookup, two ways to grant a reward with an expiry time, and a
 * check that takes a user id and an activity.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.enums.ShopActivityReward;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.mybatis.Page;

import java.util.Date;
import java.util.List;

public interface ShopActivityService {

    Page<ShopActivity> findPage(Page<ShopActivity> page, Integer agentId, Integer activityType);

    List<ShopActivity> findList(Integer tempId, Integer templateType);

    ShopActivity get(Integer id);

    /**
     * This overload names the recipient by open id and assignment id; the next one takes a contact
     * id instead, and both take the reward kind and expiry time.
     */
    void reward(ShopActivity sa, Long shopId, String userOpenId, Long assignId, ShopActivityReward reward,
            Date expiredTime);

    void reward(ShopActivity activity, Long contactId, Long shopId, ShopActivityReward reward, Date expiredTime);

    void rewardChecker(Long uid, ShopActivity activity);
}
