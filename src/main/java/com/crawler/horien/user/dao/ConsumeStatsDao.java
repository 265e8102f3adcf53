/*
 * Declares the query for a user's consumption total between two times; ConsumeStatsServiceImpl
 * passes a null end time.
 */
package com.crawler.horien.user.dao;

import com.crawler.horien.user.model.ConsumeStats;

import java.util.Date;

import org.apache.ibatis.annotations.Param;

public interface ConsumeStatsDao {

	//查询累计消费金额
	ConsumeStats stats(
		@Param("userId") Long userId,
		@Param("beginTime") Date beginTime,
		@Param("endTime") Date endTime
	);
	
}
