/*
 * Mutable bean for one entry: user id, order number, state and share count.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 一分夺宝参与记录
 */
@Getter
@Setter
public class OneScoreOrderVo {
    private Long userId;

    private String orderNumber;

    //订单状态 1->待收货 2->已收货
    private Integer state;

    //参与份数
    private Integer num;
}
