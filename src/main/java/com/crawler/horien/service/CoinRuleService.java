package com.crawler.horien.service;

import com.crawler.horien.model.CoinRule;

/**
 * getCheckRule and getShareRule take no id and each return one rule.
 */
public interface CoinRuleService {

	/**
	 * 根据主键获取
	 * @param id
	 * @return
	 */
	CoinRule get(Integer id);

	/**
	 * 获取每日签到的规则
	 * @return
	 */
	CoinRule getCheckRule();

	/**
	 * 获取每日分享的规则
	 * @return
	 */
	CoinRule getShareRule();

}
