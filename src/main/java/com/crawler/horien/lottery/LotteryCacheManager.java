/*
 * Reads lottery caches from Redis database 6 by prefixed key and deserialises them into
 * LotteryCache.
 */
package com.crawler.horien.lottery;

import com.crawler.redis.utils.RedisManager;

public class LotteryCacheManager {
    // 使用DB6
    private static final int DB_INDEX = 6;

    private static final String LOTTERY_PREFIX = "lottery:";
    private static final String PRIZE_PREFIX = "prize:";
    private static final String SHOP_LOTTERY_PREFIX = "lottery:shop:";
    private static final String SHOP_PRIZE_PREFIX = "prize:shop:";

    /**
     * 根据ID获取抽奖活动缓存
     */
    public static LotteryCache get(String id) {
        // The key is lottery: followed by the id, so id 12 reads lottery:12.
        return RedisManager.get(DB_INDEX, LOTTERY_PREFIX + id, LotteryCache.class);
    }

    /**
     * 根据ID获取门店抽奖缓存
     */
    public static LotteryCache findShopLottery(Integer id) {
        // The key is lottery:shop: followed by the id, so 7 reads lottery:shop:7 and a null id
        // reads lottery:shop:null.
        return RedisManager.get(DB_INDEX, SHOP_LOTTERY_PREFIX + id, LotteryCache.class);
    }
}
