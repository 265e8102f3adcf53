/*
 * Plain Lombok bean for one user's flash-sale order. It holds the activity, address and count, the
 * cost as money text and an Integer score, the state, an overdue flag and the time.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 秒杀订单
 */
@Getter
@Setter
public class SeckillOrder {
    private Long seckillOrderId;
    private String orderNumber;
    private Integer seckillActivityId;
    private Long userId;
    private Integer addressId;
    private Long seckillCount;
    private String costMoney;
    private Integer costScore;
    private Integer state;
    // 1, 2: 已过期
    private Integer overdue;
    private Date createTime;
}
