/*
 * Payment request naming the order to pay and its PayType channel.
 */
package com.crawler.horien.dto;

import com.crawler.horien.enums.PayType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PayDto {
    //订单号
    private String orderNo;

    private PayType payType;

    //小程序、公众号支付的 openid
    private String openId;
}
