/*
 * Mutable bean pairing a consumer and a shop with two ticket counts, a current one and a total,
 * plus timestamps; it has no logic.
 */
package com.crawler.horien.shop.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店抽奖券
 */
@Getter
@Setter
public class ShopLotteryTicket {
    private Long id;
    private Long consumerId;
    private Integer shopId;
    private Integer lotteryTicket;
    private Integer totalLotteryTicket;
    private Date createTime;
    private Date updateTime;
}
