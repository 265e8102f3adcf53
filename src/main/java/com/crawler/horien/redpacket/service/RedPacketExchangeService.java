/*
 * Service-level access to exchange options, by id or as a full list.
 */
package com.crawler.horien.redpacket.service;

import com.crawler.horien.redpacket.model.RedPacketExchange;

import java.util.List;

public interface RedPacketExchangeService {

    RedPacketExchange get(Integer optionId);

    List<RedPacketExchange> findAll();
}
