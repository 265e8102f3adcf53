/*
 * Declares prize lookup by id or by lottery id, and incrHit, which takes a prize id and a thanks
 * flag.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.ShopLotteryPrize;

import java.util.List;

public interface ShopLotteryPrizeService {

    ShopLotteryPrize get(Integer prizeId);

    List<ShopLotteryPrize> findByLotteryId(Integer id);

    void incrHit(Integer prizeId, Boolean thanks);
}
