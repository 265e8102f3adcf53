/*
 * Thin service over ShopLotteryTicketDao: each method passes its arguments straight to the
 * matching DAO call and returns that call's result unchanged.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.shop.dao.ShopLotteryTicketDao;
import com.crawler.horien.shop.model.ShopLotteryTicket;
import com.crawler.horien.shop.service.ShopLotteryTicketService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ShopLotteryTicketServiceImpl implements ShopLotteryTicketService {

    @Resource
    private ShopLotteryTicketDao shopLotteryTicketDao;

    @Override
    public void insert(ShopLotteryTicket record) {
        shopLotteryTicketDao.insert(record);
    }

    @Override
    public void update(ShopLotteryTicket record) {
        shopLotteryTicketDao.update(record);
    }

    /**
     * Passes a signed delta for the ticket id to the DAO; the lottery draw passes the negated
     * lottery cost here to consume tickets.
     */
    @Override
    public void incrment(Long id, Integer value) {
        shopLotteryTicketDao.incrment(id,value);
    }

    @Override
    public ShopLotteryTicket get(Long id) {
        return shopLotteryTicketDao.get(id);
    }

    /**
     * Looks up the ticket for one shop and consumer; the lottery draw treats a null result as the
     * consumer having no ticket at that shop.
     */
    @Override
    public ShopLotteryTicket find(Integer shopId, Long consumerId) {
        return shopLotteryTicketDao.find(shopId,consumerId);
    }

    @Override
    public List<ShopLotteryTicket> findValidList(Long consumerId) {
        return shopLotteryTicketDao.findValidList(consumerId);
    }
}
