/*
 * Mutable bean describing one prize: display fields, type, a linked id, virtual and win flags,
 * stock and a percentage probability; it holds no draw logic.
 */
package com.crawler.horien.sys.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖奖品
 */
@Getter
@Setter
public class LotteryPrize {
    private Integer id;
    private String name;
    private String icon;
    private String type;
    // coupon: 优惠券id
    private Integer unionId;
    private Boolean isVirtual;
    private Boolean isWin;
    // -1: 不限
    private Integer stock;
    // 百分比
    private BigDecimal probability;
}
