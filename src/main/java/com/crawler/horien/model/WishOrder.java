/*
 * Plain Lombok bean for an order on a wish. payMoney is text while payScore is an Integer.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 心愿订单
 */
@Getter
@Setter
public class WishOrder {
    private Integer wishOrderId;
    private Integer wishId;
    private String orderNumber;
    private Long userId;
    private String payMoney;
    private Integer payScore;
    private Integer state;
    private Date updateTime;
}
