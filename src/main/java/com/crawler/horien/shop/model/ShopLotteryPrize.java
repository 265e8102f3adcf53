/*
 * Plain Lombok bean for a prize in a shop lottery. It holds the type, a linked unionId, the
 * virtual and win flags, the stock and a BigDecimal percentage probability.
 */
package com.crawler.horien.shop.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店抽奖奖品
 */
@Getter
@Setter
public class ShopLotteryPrize {
    private Integer id;
    private String name;
    private String icon;
    // goods, coupon, redpackage ...
    private String type;
    // coupon: 卡券模板id
    private Long unionId;
    private Boolean isVirtual;
    private Boolean isWin;
    // -1: 不限
    private Integer stock;
    // 百分比
    private BigDecimal probability;
}
