/*
 * Lookup of exchange options, either one by option id or the full list.
 */
package com.crawler.horien.redpacket.dao;

import com.crawler.horien.redpacket.model.RedPacketExchange;

import java.util.List;

public interface RedPacketExchangeDao {
    RedPacketExchange get(Integer optionId);

    List<RedPacketExchange> findAll();
}
