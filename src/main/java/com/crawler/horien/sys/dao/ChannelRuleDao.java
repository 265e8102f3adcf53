package com.crawler.horien.sys.dao;

import com.crawler.horien.sys.model.ChannelRule;

/**
 * ChannelRule rows. Results by id are cached by ChannelRuleServiceImpl.
 */
public interface ChannelRuleDao
{
	/**
	 * 通过ID获取活动规则
	 * @param id 活动渠道 
	 */
	ChannelRule get(String id);
	

	/**
	 * @deprecated 通过类型获取活动规则
	 */
	@Deprecated
	ChannelRule getByType(Integer type);
	
}
