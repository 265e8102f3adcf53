/*
 * Lists the current user's valid lottery tickets under version 2 of the tickets path. The user id
 * comes from ConsumerUcManager, the service picks the tickets, and the list is wrapped in an
 * ItemsVo.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.shop.model.ShopLotteryTicket;
import com.crawler.horien.shop.service.ShopLotteryTicketService;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 礼券 API
 * </p>
 */
@RestController("v2ShopLotteryTicketController")
@RequestMapping(value = {"v{version}/shop/lottery/tickets"})
@ApiVersion(2f)
public class ShopLotteryTicketController {
    @Autowired
    private ShopLotteryTicketService ticketService;

    /**
     * @return ItemsVo<ShopLotteryTicket>
     */
    @RequestMapping(method = RequestMethod.GET)
    public ItemsVo findAll() {
        // Only the tickets that findValidList returns for this user id are included; the
        // controller adds no filtering of its own.
        List<ShopLotteryTicket> tickets = ticketService.findValidList(ConsumerUcManager.getUserId());
        return new ItemsVo(tickets);
    }
}
