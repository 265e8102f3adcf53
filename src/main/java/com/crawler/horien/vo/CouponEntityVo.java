/*
 * Mutable bean for one coupon a user holds: status, the minimum spend and the amount taken off,
 * the valid period, the use time and a push flag.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponEntityVo {
    private Long couponListId;

    private Long userId;

    private Integer couponId;

    //优惠券名称
    private String name;

    //状态 0->未使用 1->已使用 2->已过期
    private Integer status;

    //满多少可用
    private BigDecimal fullPrice;

    private Date startTime;

    private Date endTime;

    private Date useTime;

    //是否已推送 0->否 1->是
    private Integer isPush;

    //抵扣金额
    private BigDecimal subPrice;
}
