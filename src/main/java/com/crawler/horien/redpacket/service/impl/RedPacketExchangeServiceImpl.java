/*
 * Spring service that answers option lookups by passing each call straight to the injected DAO,
 * adding no caching, filtering or checks of its own.
 */
package com.crawler.horien.redpacket.service.impl;

import com.crawler.horien.redpacket.dao.RedPacketExchangeDao;
import com.crawler.horien.redpacket.model.RedPacketExchange;
import com.crawler.horien.redpacket.service.RedPacketExchangeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RedPacketExchangeServiceImpl implements RedPacketExchangeService {
    @Resource
    private RedPacketExchangeDao redPacketExchangeDao;

    @Override
    public RedPacketExchange get(Integer optionId) {
        return redPacketExchangeDao.get(optionId);
    }

    @Override
    public List<RedPacketExchange> findAll() {
        return redPacketExchangeDao.findAll();
    }
}
