/*
 * Caches the full navbar list in Redis as JSON and answers path checks from it. Each lookup
 * rebuilds a router-to-navbar map from findAll, so a path counts as enabled exactly when a cached
 * navbar has that router.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.sys.dao.NavbarDao;
import com.crawler.horien.sys.model.Navbar;
import com.crawler.horien.sys.service.NavbarService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.BeanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class NavbarServiceImpl implements NavbarService
{
	@Resource
	private NavbarDao navbarDao;

	@Override
	public List<Navbar> findAll() 
	{
		String cacheKey = Constant.APP_ID + ":system:navbar";
		String value = RedisManager.get(cacheKey);
		List<Navbar> items = null;
		// A cache miss loads from the database and stores the list as JSON, even when it is empty.
		if (value == null)
		{
			items = navbarDao.findAll();
			RedisManager.set(cacheKey, BeanUtils.toJSONString(items));
		}
		else
		{
			items = BeanUtils.parseList(value, Navbar.class);
		}
		return items;
	}

	@Override
	public Map<String, Navbar> getPathMap() 
	{
		Map<String, Navbar> map = new HashMap<String, Navbar>();
		List<Navbar> items = findAll();
		for(Navbar item : items)
		{
			String path = item.getRouter();
			// Null or empty routers are skipped; for a duplicate router, the later navbar in list
			// order wins.
			if (path != null && !"".equals(path))
			{
				map.put(path, item);
			}
		}
		return map;
	}

	@Override
	public Navbar findByPath(String path) {
		// The map is rebuilt on every call.
		Map<String, Navbar> map = getPathMap();
		return map.get(path);
	}

	@Override
	public boolean checkEnable(String path) {
		Navbar navbar = findByPath(path);
		return navbar != null;
	}

	@Override
	public boolean checkRedPacket() {
		// Each feature check tests one fixed router path.
		return checkEnable("/activities/redpacket/redpacket");
	}

	@Override
	public boolean checkPrizeWheel() {  
		return checkEnable("/activities/prizewheel/prizewheel"); 
	}
	
}
