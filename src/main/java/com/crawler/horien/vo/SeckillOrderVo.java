/*
 * Describes one flash-sale order: activity, user and goods, order number, quantity, points and
 * money spent, the order's state beside the activity's, tracking number and payment type.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SeckillOrderVo {
    private Long seckillOrderId;

    private Integer seckillActivityId;

    private String orderNumber;

    private Long userId;

    private Integer goodsId;

    //秒杀数量
    private Integer seckillCount;

    //花费积分
    private Integer costScore;

    //花费金钱
    private String costMoney;

    //订单状态
    private Integer state;

    //活动状态
    private Integer actState;

    private String goodsName;

    private String indexPhoto;

    private String expressNum;

    private Integer payType;
}
