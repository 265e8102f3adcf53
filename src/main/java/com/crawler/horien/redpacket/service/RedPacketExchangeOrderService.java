/*
 * Contract for exchanging a user's points for red packets, either by catalog option or by a
 * caller-given cost and amount, plus order stats and listing.
 */
package com.crawler.horien.redpacket.service;

import com.crawler.horien.redpacket.model.RedPacketExchangeOrder;
import com.crawler.horien.redpacket.pojo.RedPacketExchangeStats;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface RedPacketExchangeOrderService {

    /**
     * 兑换
     *
     * @param userId
     * @param optionId
     */
    void exchange(Long userId, Integer optionId);

    /**
     * Takes the credit cost and money amount straight from the caller instead of from an option.
     */
    void exchange(Long userId, Integer fee, BigDecimal money);

    RedPacketExchangeStats stats(Long userId, Integer status);

    RedPacketExchangeStats stats(Long userId, Integer status, Date beginTime, Date endTime);

    List<RedPacketExchangeOrder> findList(Long userId, Integer status, Integer size, Long lastId);
}
