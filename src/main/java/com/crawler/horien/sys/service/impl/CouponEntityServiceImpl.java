/*
 * Coupon writes go to the mapper and then rebuild that user's cached coupon list, so the Redis
 * copy follows each insert and update made through this class. updateExpired marks each expired
 * coupon with status 2 through update, which resyncs the owner's cache once per coupon. Reads go
 * straight to the mapper and ignore the cache.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.horien.dao.CouponEntityDao;
import com.crawler.horien.model.CouponEntity;
import com.crawler.horien.sys.service.CouponEntityService;
import com.crawler.horien.vo.CouponEntityVo;
import com.crawler.redis.utils.RedisManager;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CouponEntityServiceImpl implements CouponEntityService
{
	private Logger logger =LoggerFactory.getLogger(getClass());
	@Resource
	private CouponEntityDao couponEntityDao;

	@Override
	public void insert(CouponEntity couponEntity) 
	{
		couponEntityDao.insertSelective(couponEntity);
		// Sync runs after the write; a null userId still builds the key "coupon:list:null".
		syncToCache(couponEntity.getUserId());
	}

	@Override
	public void update(CouponEntity couponEntity) 
	{
		couponEntityDao.updateByPrimaryKeySelective(couponEntity);
		
		syncToCache(couponEntity.getUserId());
	}

	@Override
	public Integer countByUserId(Long userId) 
	{
		return couponEntityDao.countNumByUser(userId);
	}

	@Override
	public List<CouponEntityVo> findList(Long userId,
			Integer status, 
			BigDecimal price,
			Integer isPush) 
	{
		return couponEntityDao.findList(userId, status, price, isPush);
	}

	@Override
	public CouponEntityVo findByEntityId(String entityId, Long userId, BigDecimal pay) 
	{
		return couponEntityDao.findByCouponListId(entityId, userId, pay);
	}

	@Override
	public void updateExpired() 
	{
		List<CouponEntityVo> list = couponEntityDao.findExpired();
		for(CouponEntityVo item : list)
		{
			CouponEntity couponEntity = new CouponEntity();
			couponEntity.setCouponListId(item.getCouponListId());
			couponEntity.setUserId(item.getUserId());
			couponEntity.setStatus(2);
			// Calling update rather than the mapper also resyncs this user's cache, once for each
			// expired coupon.
			update(couponEntity);
		}
	}
	
	@Override
	public void syncToCache(Long userId)
	{
		String cacheKey = "coupon:list:" + userId;
		// The cache holds exactly what findList returns for status 0, no price filter and isPush
		// 0.
		List<CouponEntityVo> list = findList(userId, 0, null, 0);
		logger.info("coupon:data {} {}",userId,RedisManager.toJSONString(list));
		try
		{
			// An empty result deletes the key instead of storing an empty list.
			if (list.size() > 0)
			{
				RedisManager.setList(cacheKey, list);
			}
			else
			{
				RedisManager.remove(cacheKey);
			}
			
		}
		catch(Exception ex)
		{
			logger.error("{}\n{} => {}", ex.getMessage(), cacheKey, RedisManager.toJSONString(list), ex);
		}
	}

}
