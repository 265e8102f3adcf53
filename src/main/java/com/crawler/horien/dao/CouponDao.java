/*
 * Fetches one coupon by id or lists coupons filtered by an isShowHome string.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Coupon;

import java.util.List;

/**
 * 优惠券DAO
 *
 */
public interface CouponDao  {

    Coupon get(Integer couponId);

	List<Coupon> findList(String isShowHome);
}
