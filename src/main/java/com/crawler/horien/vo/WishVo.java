/*
 * Describes one wish for display: its order number, goods, money and score paid as text,
 * fulfilment state and a portrait.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WishVo {
    private Integer wishId;

    //订单号
    private String orderNum;

    private String goodsName;

    //支付金额
    private String payMoney;

    //支付积分
    private String payScore;

    //状态 1->已实现
    private Integer state;

    private String portrait;
}
