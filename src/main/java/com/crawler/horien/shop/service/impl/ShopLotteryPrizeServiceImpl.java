/*
 * Forwards prize reads by id or by lottery, and hit recording, directly to ShopLotteryPrizeDao.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.shop.dao.ShopLotteryPrizeDao;
import com.crawler.horien.shop.model.ShopLotteryPrize;
import com.crawler.horien.shop.service.ShopLotteryPrizeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ShopLotteryPrizeServiceImpl implements ShopLotteryPrizeService {

    @Resource
    private ShopLotteryPrizeDao shopLotteryPrizeDao;

    @Override
    public ShopLotteryPrize get(Integer id) {
        return shopLotteryPrizeDao.get(id);
    }

    @Override
    public List<ShopLotteryPrize> findByLotteryId(Integer lotteryId) {
        return shopLotteryPrizeDao.findByLotteryId(lotteryId);
    }

    /**
     * Passes the decrStock flag through unchanged; how stock is affected is decided by the DAO's
     * incrHit.
     */
    @Override
    public void incrHit(Integer id, Boolean decrStock) {
        shopLotteryPrizeDao.incrHit(id, decrStock);
    }

}
