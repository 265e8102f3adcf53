/*
 * Coupon service that splits work between coupon definitions in CouponDao and user-held coupons
 * handled by CouponEntityService. Granting reads a coupon definition and inserts a new,
 * already-pushed, unused entity for the user, valid from now until a date computed from the
 * coupon's expiry field. Counting, listing, expiring and push-flag updates are delegated to
 * CouponEntityService. getFromCache reads a user's coupon list from Redis only.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.CouponDao;
import com.crawler.horien.model.Coupon;
import com.crawler.horien.model.CouponEntity;
import com.crawler.horien.service.CouponService;
import com.crawler.horien.sys.service.CouponEntityService;
import com.crawler.horien.vo.CouponEntityVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CouponServiceImpl implements CouponService {

	@Resource
	private CouponEntityService couponEntityService;
	@Resource
	private CouponDao couponDao;

	@Override
	public Integer countNumByUser() {
		// The count is always for the logged-in user taken from UcManager, never for a
		// caller-supplied id.
		return couponEntityService.countByUserId(UcManager.getLongUserId());
	}

	@Override
	public List<CouponEntityVo> findList(Long userId, Integer status, BigDecimal price, Integer isPush) {
		return couponEntityService.findList(userId, status, price, isPush);
	}

	@Override
	public void updateStateByTime() {
		couponEntityService.updateExpired();
	}

	@Override
	@Transactional
	public void updateIsPush(List<CouponEntityVo> list) {
		// Each pass builds a fresh CouponEntity holding only the id, the user id and isPush = 1.
		// Because the method is transactional, the updates in the loop commit together.
		for (CouponEntityVo couponListVo : list) {
			CouponEntity couponList = new CouponEntity();
			couponList.setCouponListId(couponListVo.getCouponListId());
			couponList.setIsPush(1);
			couponList.setUserId(couponListVo.getUserId());
			couponEntityService.update(couponList);
		}
	}

	@Override
	public Coupon get(Integer id) {
		return couponDao.get(id);
	}

	@Override
	public void grant(Integer couponId, Long userId) {
		// If no coupon has this id, get returns whatever the DAO gives for a missing row, and a
		// null result makes the next line throw.
		Coupon coupon = get(couponId);
		CouponEntity entity = new CouponEntity();
		entity.setCouponId(coupon.getCouponId());
		entity.setCreateTime(new Date());
		// The end time is computed by DateUtils.getAfter from the current time and the coupon's
		// expiry value.
		entity.setEndTime(DateUtils.getAfter(new Date(), coupon.getExpiryDate()));
		entity.setIsDel(0);
		entity.setIsPush(1);
		entity.setStartTime(new Date());
		// New grants start with status 0, isDel 0, no use time, and start time set to now.
		entity.setStatus(0);
		entity.setUpdateTime(new Date());
		entity.setUserId(userId);
		entity.setUseTime(null);
		couponEntityService.insert(entity);
	}

	@Override
	public List<Coupon> findList(String type) {
		return couponDao.findList(type);
	}

	@Override
	public List<CouponEntityVo> getFromCache(final Long userId) {
		// The key joins a fixed prefix with the user id, so user 42 reads "coupon:list:42" and a
		// null id reads "coupon:list:null".
		String cacheKey = "coupon:list:" + userId;
		return RedisManager.findList(cacheKey, CouponEntityVo.class);
	}

}
