/*
 * Computes a money-per-coin ratio from the CoinScale row with key 1 and caches it in Redis under
 * an app-scoped key. getScale fills the cache on a miss, and clearCache drops it so the next
 * getScale reads the row again.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.service.CoinScaleService;
import com.crawler.redis.utils.RedisManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CoinScaleServiceImpl implements CoinScaleService {

    private static final String CACHE_KEY = Constant.APP_ID + ":sys:config:coinscale";

    @Resource
    private CoinScaleDao coinScaleDao;

    @Override
    public BigDecimal getScale() {
        BigDecimal scale = (BigDecimal) RedisManager.get(CACHE_KEY, BigDecimal.class);
        if (scale == null) {
            scale = BigDecimal.ZERO;
            CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
            if (coinScale != null) {
                // Money divided by coin, kept to 2 decimals with HALF_DOWN: 10 and 3 give 3.33,
                // and 1 and 8 give 0.12 because 0.125 rounds down. A coin of zero makes divide
                // throw ArithmeticException. A missing row returns ZERO uncached, so every call
                // queries again.
                scale = coinScale.getMoney().divide(coinScale.getCoin(), 2, RoundingMode.HALF_DOWN);
                RedisManager.set(CACHE_KEY, scale);
            }
        }
        return scale;
    }

    @Override
    public void clearCache() {
        RedisManager.remove(CACHE_KEY);
    }
}
