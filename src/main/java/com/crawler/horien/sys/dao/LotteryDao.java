/*
 * Mapper for lottery rows, fetched by string id or closed.
 */
package com.crawler.horien.sys.dao;

import com.crawler.horien.sys.model.Lottery;

public interface LotteryDao
{
	Lottery get(String id);
	/**
	 * 将当前抽奖活动设置为关闭状态
	 * @param id
	 */
	void close(String id);
}
