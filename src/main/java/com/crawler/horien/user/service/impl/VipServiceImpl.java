/*
 * Serves VIP levels from Redis, filling the cache from VipDao on a miss for both single lookups
 * and the full list. Lookups by user id go straight to the database.
 */
package com.crawler.horien.user.service.impl;

import com.crawler.horien.user.dao.VipDao;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.user.service.VipService;
import com.crawler.redis.utils.RedisManager;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class VipServiceImpl implements VipService {
	
	@Resource
	private VipDao vipDao;

	@Override
	public Vip get(Integer id) {
		// Each level gets its own key; for example, id 3 uses vip:level:3, separate from the list
		// key vip:level.
		String cacheKey = "vip:level:"+id;
		Vip vip = RedisManager.get(cacheKey, Vip.class);
		// On a miss, the DAO result is written back under the same key, with no expiry passed.
		if(vip == null) {
			vip = vipDao.get(id);
			RedisManager.set(cacheKey, vip);
		}
		return vip;
	}

	@Override
	public List<Vip> findAll() {
		String cacheKey = "vip:level";
		List<Vip> list = RedisManager.findList(cacheKey, Vip.class);
		// An empty cached list counts as a miss, so an empty table is queried again on every call.
		if(list == null || list.size() == 0) {
			list = vipDao.findAll();
			RedisManager.setList(cacheKey, list);
		}
		return list;
	}

	@Override
	public Vip findByUserId(Long userId) {
		// Not cached: reads the database on every call.
		return vipDao.findByUserId(userId);
	}
	
}
