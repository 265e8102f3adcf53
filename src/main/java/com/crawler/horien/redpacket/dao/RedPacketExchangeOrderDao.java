/*
 * Persistence for exchange orders: insert, lookup by order number, a paged listing filtered by
 * status, aggregate stats per user and status between begin and end times, and a list call taking
 * a size and a last id.
 */
package com.crawler.horien.redpacket.dao;

import com.crawler.horien.redpacket.model.RedPacketExchangeOrder;
import com.crawler.horien.redpacket.pojo.RedPacketExchangeStats;
import com.crawler.mybatis.Page;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RedPacketExchangeOrderDao {
    void insert(RedPacketExchangeOrder redPacketOrder);

    RedPacketExchangeOrder get(String orderNo);

    List<RedPacketExchangeOrder> findPage(@Param("page") Page<RedPacketExchangeOrder> order, @Param("status") Integer status);

    RedPacketExchangeStats stats(@Param("userId") Long userId, @Param("status") Integer status, @Param("beginTime") Date beginTime, @Param("endTime") Date endTime);

    List<RedPacketExchangeOrder> findList(@Param("userId") Long userId, @Param("status") Integer status, @Param("size") Integer size, @Param("lastId") Long lastId);


}
