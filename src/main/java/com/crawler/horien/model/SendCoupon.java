/*
 * Plain Lombok bean for a coupon give-away activity, linking a coupon to a validity length and a
 * run window.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 发放优惠券活动
 */
@Getter
@Setter
public class SendCoupon {
    private Integer sendCouponId;
    private Integer couponId;
    // 有效天数
    private Integer expiryDate;
    // 活动时间
    private Date startTime;
    private Date endTime;
}
