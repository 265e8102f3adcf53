/*
 * Serves channel rules through Redis: get checks the cache, falls back to the mapper and caches
 * any non-null result. getRule(Channel) reuses get and returns only the content. The deprecated
 * type lookup goes to the mapper directly.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.enums.Channel;
import com.crawler.horien.sys.dao.ChannelRuleDao;
import com.crawler.horien.sys.model.ChannelRule;
import com.crawler.horien.sys.service.ChannelRuleService;
import com.crawler.redis.utils.RedisManager;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ChannelRuleServiceImpl implements ChannelRuleService
{
	@Resource
	private ChannelRuleDao channelRuleDao;

	@Override
	public ChannelRule get(String id) 
	{
		// The key is scoped by app id; id "x" gives APP_ID + ":channel:rule:x".
		String cacheKey = Constant.APP_ID + ":channel:rule:" + id;
		ChannelRule channelRule = RedisManager.get(cacheKey, ChannelRule.class);
		if (channelRule == null)
		{
			channelRule = channelRuleDao.get(id);
			// Absent rules are not cached, so each lookup of a missing id queries the database
			// again.
			if (channelRule != null)
			{
				RedisManager.set(cacheKey, channelRule);
			}
		}
		
		return channelRule;
	}

	@Override
	@Deprecated
	public ChannelRule getRule(Integer type) 
	{
		// Bypasses the cache entirely.
		return channelRuleDao.getByType(type);
	}

	@Override
	public String getRule(Channel channel) 
	{
		// channel must be non-null; a missing rule yields null text.
		ChannelRule rule = get(channel.getId());
		if (rule != null)
		{
			return rule.getContent();
		}
		return null;
	}
	
}
