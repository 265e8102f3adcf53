/*
 * Looks up channel activity rules by id or by legacy type; getRule(Channel) returns only the
 * rule's text.
 */
package com.crawler.horien.sys.service;

import com.crawler.horien.enums.Channel;
import com.crawler.horien.sys.model.ChannelRule;

public interface ChannelRuleService
{
	
	/**
	 * 通过渠道获取活动规则
	 */
	ChannelRule get(String id);

	/**
	 * @deprecated 通过类型获取活动规则
	 */
	@Deprecated
	ChannelRule getRule(Integer type);
	
	/**
	 * 通过渠道获取渠道活动规则
	 */
	String getRule(Channel channel);

}
