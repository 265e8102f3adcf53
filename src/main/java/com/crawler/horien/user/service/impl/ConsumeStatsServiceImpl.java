/*
 * Computes a user's year-to-date consumption by asking the DAO for stats from January 1 of the
 * current year with no end bound.
 */
package com.crawler.horien.user.service.impl;

import com.crawler.horien.user.dao.ConsumeStatsDao;
import com.crawler.horien.user.model.ConsumeStats;
import com.crawler.horien.user.service.ConsumeStatsService;
import com.crawler.utils.DateUtils;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ConsumeStatsServiceImpl implements ConsumeStatsService {

	@Resource
	private ConsumeStatsDao consumeStatsDao;

	@Override
	public ConsumeStats stats(Long userId) {
		String year = DateUtils.getYearNow();
		// The start is midnight on January 1 of the current year; the null end time passed next
		// leaves the range open.
		Date beginTime = DateUtils.stringToDate(year+"-01-01 00:00:00");
		ConsumeStats stats = consumeStatsDao.stats(userId, beginTime, null);
		// The DAO result is dereferenced without a null check, so the mapper must return a row; if
		// that row has no user id, the requested id is filled in.
		if(stats.getUserId() == null) {
			stats.setUserId(userId);
		}
		return stats;
	}
	
}
