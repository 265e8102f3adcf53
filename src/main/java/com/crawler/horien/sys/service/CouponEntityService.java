package com.crawler.horien.sys.service;

import com.crawler.horien.model.CouponEntity;
import com.crawler.horien.vo.CouponEntityVo;

import java.math.BigDecimal;
import java.util.List;

/**
 * Coupon entities per user. Writes made through insert and update also rebuild that user's coupon
 * list in Redis, so the cache follows the database.
 */
public interface CouponEntityService
{
	/**
	 * 新增优惠券实体
	 * @param couponEntity
	 */
	void insert(CouponEntity couponEntity);
	/**
	 * 更新优惠券实体
	 * @param couponEntity
	 */
	void update(CouponEntity couponEntity);
	/**
	 * 此用户可以使用的优惠券数量
	 * @param userId 用户ID
	 */
	Integer countByUserId(Long userId);
	/**
	 * 优惠券列表
	 * @param userId 用户ID
	 * @param status 状态
	 * @param orderPayNum 订单支付金额
	 * @param isPush 是否推送
	 */
	List<CouponEntityVo> findList(Long userId, Integer status, BigDecimal orderPayNum, Integer isPush);

	/**
	 * 查询指定的优惠券
	 * @param listId
	 * @param userId
	 * @param orderPayNum
	 */
	CouponEntityVo findByEntityId(String listId, Long userId, BigDecimal orderPayNum);
	/**
	 * 更新过期优惠券为无效
	 */
	void updateExpired();
	/**
	 * 同步优惠券到用户缓存中
	 * @param userId
	 */
	void syncToCache(Long userId);

}
