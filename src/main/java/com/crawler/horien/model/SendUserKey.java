/*
 * Plain bean pairing a Long user id with an Integer send-coupon id. It does not override equals or
 * hashCode, so two instances holding the same ids are unequal as map or set keys.
 */
package com.crawler.horien.model;

/**
 * 发放的Key
 */
public class SendUserKey {
    /**
     * 用户ID
     */
    private Long userId;
    
    /**
     * 活动ID
     */
    private Integer sendCouponId;

    /**
     * 用户ID
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * 用户ID
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    
    /**
     * 活动ID
     */
    public Integer getSendCouponId() {
        return sendCouponId;
    }
    
    /**
     * 活动ID
     */
    public void setSendCouponId(Integer sendCouponId) {
        this.sendCouponId = sendCouponId;
    }
}
