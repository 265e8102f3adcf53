package com.crawler.horien.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponEntityVo {
    private Long couponListId;

    private Long userId;

    //是否已推送 0->否 1->是
    private Integer isPush;

    //抵扣金额
    private BigDecimal subPrice;
}
