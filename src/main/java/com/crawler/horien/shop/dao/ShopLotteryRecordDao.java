/*
 * MyBatis mapper for winning records. findPage takes com.crawler.beans.Page rather than the
 * com.crawler.mybatis Page used by the other mappers. The other list queries take a size and a
 * lastId instead of a Page object.
 */
package com.crawler.horien.shop.dao;

import com.crawler.beans.Page;
import com.crawler.horien.shop.model.ShopLotteryRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 中奖记录Dao
 */
public interface ShopLotteryRecordDao {

    void insert(ShopLotteryRecord lotteryRecord);

    void update(ShopLotteryRecord lotteryRecord);

    ShopLotteryRecord get(Long id);

    List<ShopLotteryRecord> findPage(@Param("page") Page<ShopLotteryRecord> page, @Param("lotteryId") Integer lotteryId, @Param("consumerId") Long consumerId);

    /**
     * Narrows by lottery, shop, antifake code and consumer, in addition to size and lastId.
     */
    List<ShopLotteryRecord> myRecords(@Param("lotteryId") Integer lotteryId, @Param("shopId") Integer shopId, @Param("antifake") String antifake, @Param("size") Integer size, @Param("lastId") Long lastId, @Param("consumerId") Long consumerId);

    List<ShopLotteryRecord> findList(@Param("lotteryId") Integer lotteryId, @Param("size") Integer size, @Param("lastId") Long lastId);

    /**
     * Takes a latestId instead of a size.
     */
    List<ShopLotteryRecord> findLatest(@Param("lotteryId") Integer lotteryId, @Param("latestId") Long latestId);
}
