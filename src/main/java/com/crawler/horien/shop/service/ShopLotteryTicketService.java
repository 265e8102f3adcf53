/*
 * Declares storage for ShopLotteryTicket rows tied to orders: insert, update, get by id, find by
 * shop and order, list the valid rows of an order, and incrment, which takes an order id and a
 * ticket count.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.ShopLotteryTicket;

import java.util.List;

public interface ShopLotteryTicketService {

    void insert(ShopLotteryTicket shopLotteryTicket);

    void update(ShopLotteryTicket shopLotteryTicket);

    void incrment(Long orderId, Integer tickets);

    ShopLotteryTicket get(Long id);

    ShopLotteryTicket find(Integer shopId, Long orderId);

    List<ShopLotteryTicket> findValidList(Long orderId);
}
