/*
 * Holds one activity order for output: the buyer, order number, state, what was paid, the goods
 * and its shipment tracking number.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 活动订单详情
 */
@Getter
@Setter
public class OrderDetailVo {
    private Long userId;

    private String orderNum;

    //订单状态 1->待收货 2->已收货
    private Integer state;

    //支付积分，整数文本
    private String payPoints;

    //支付金额
    private String payMoney;

    private String goodsName;

    private String indexPhoto;

    //快递单号
    private String expressNum;
}
