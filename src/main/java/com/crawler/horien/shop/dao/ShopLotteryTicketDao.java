/*
 * MyBatis mapper for lottery tickets: delete, insert, get and update by id, findValidList for a
 * consumer, find for one ticket per shop and consumer, and incrment, which takes a ticket id and
 * an Integer value.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopLotteryTicket;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 抽奖券Dao
 */
public interface ShopLotteryTicketDao {

    int delete(Long id);

    int insert(ShopLotteryTicket shopLotteryTicket);

    ShopLotteryTicket get(Long id);

    int update(ShopLotteryTicket shopLotteryTicket);

    List<ShopLotteryTicket> findValidList(@Param("consumerId") Long consumerId);

    ShopLotteryTicket find(@Param("shopId") Integer shopId, @Param("consumerId") Long consumerId);

    void incrment(@Param("id") Long id, @Param("value") Integer value);

}
