/*
 * Plain Lombok bean for a user's wish: the goods name, payment as money and score text, the
 * delivery address, content, order number, state and time.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 心愿
 */
@Getter
@Setter
public class Wish {
    private Integer wishId;
    private Long userId;
    private String goodsName;
    private String payMoney;
    private String payScore;
    private Integer addressId;
    private String address;
    private String content;
    private String orderNum;
    private Integer state;
    private Date createTime;
}
