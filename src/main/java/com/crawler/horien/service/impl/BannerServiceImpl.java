/*
 * Serves banner lists from BannerDao. findList checks a Redis cache per show type through
 * BannerManager and, on a miss, queries the DAO and stores the JSON result. findIndexAd and
 * findWelcome go through findList and return the first banner of their show type, or null when the
 * list is empty. findBannerList queries the DAO with a search map and skips the cache. The whole
 * class runs under a transaction.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.BannerManager;
import com.crawler.horien.dao.BannerDao;
import com.crawler.horien.model.Banner;
import com.crawler.horien.service.BannerService;
import com.crawler.horien.vo.BannerVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.BeanUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BannerServiceImpl implements BannerService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Resource
	private BannerDao bannerDao;

	@Override
	public List<BannerVo> findBannerList(Map<String, Object> searchDto) {
		return bannerDao.selectList(searchDto);
	}

	@Override
	public BannerVo findIndexAd() {
		List<BannerVo> items = findList(Banner.SHOW_TYPE_INDEXAD);
		// findList must not return null here; an empty list gives null.
		if (items.size() > 0)
			return items.get(0);
		else
			return null;
	}

	@Override
	public BannerVo findWelcome() {
		BannerVo bannerVo = null;
		List<BannerVo> items = findList(Banner.SHOW_TYPE_WELCOME);
		if (items.size() > 0)
			bannerVo = items.get(0);
		return bannerVo;
	}

	@Override
	public List<BannerVo> findList(Integer showType) {
		List<BannerVo> items = BannerManager.get(showType);
		// A null from BannerManager counts as a miss; the DAO result, even an empty list, is
		// written under BannerManager.cacheKey(showType).
		if (items == null) {
			items = bannerDao.findList(showType);
			String cacheKey = BannerManager.cacheKey(showType);
			RedisManager.set(cacheKey, BeanUtils.toJSONString(items));
		}
		return items;
	}

}
