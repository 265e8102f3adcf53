/*
 * Declares coupon queries, grants and time-based status updates; findList is overloaded, one form
 * taking user, status, total price and activity type, the other a single String of coupons.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.Coupon;
import com.crawler.horien.vo.CouponEntityVo;

import java.math.BigDecimal;
import java.util.List;

public interface CouponService {


	/**
	 * 参加活动的优惠券
	 * @return
	 */
	Integer countNumByUser();

	/**
	 * 获取指定状态的优惠券
	 * @param userId
	 * @param status
	 */
	List<CouponEntityVo> findList(Long userId, Integer status, BigDecimal totalPrice,Integer activityType);
	
	/**
	 * 根据时间更新优惠券状态
	 */
	void updateStateByTime();

	/**
	 * Takes the same CouponEntityVo list type that the first findList returns.
	 */
	void updateIsPush(List<CouponEntityVo> orderCoupon);

	Coupon get(Integer id);

	void grant(Integer couponId, Long userId);

	List<Coupon> findList(String coupons);

	/**
	 * 一次性获取与用户有关的优惠券
	 * @param userId
	 * @return
	 */
	List<CouponEntityVo> getFromCache(Long userId);
}
