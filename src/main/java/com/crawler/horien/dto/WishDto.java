/*
 * Wish redemption details; the amounts are strings, and the address appears both as an id and as
 * text.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WishDto {
    private Integer wishId;

    private Long userId;

    private String goodsName;

    //支付金额
    private String payMoney;

    //支付积分
    private String payScore;

    private Integer addressId;

    private String address;

    //心愿感想
    private String content;
}
