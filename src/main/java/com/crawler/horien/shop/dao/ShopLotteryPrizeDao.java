/*
 * MyBatis mapper for lottery prizes, read by prize id or by lottery id.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopLotteryPrize;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 防伪码抽奖信息Dao
 */
public interface ShopLotteryPrizeDao {

    ShopLotteryPrize get(Integer prizeId);

    List<ShopLotteryPrize> findByLotteryId(Integer lotteryId);

    /**
     * Passes a decrStock flag alongside the prize id.
     */
    void incrHit(@Param("id") Integer id, @Param("decrStock") Boolean decrStock);
}
