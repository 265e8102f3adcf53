package com.crawler.horien.service;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.model.CoinRecord;
import com.crawler.horien.vo.CoinStats;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CoinRecordService {

	/**
	 * 查询今日签到或分享金币
	 * @param userId
	 * @param type
	 * @param date
	 * @return
	 */
	CoinRecord find(Long userId, Integer type, Date date);

	/**
	 * 查询今日签到金币
	 * @param userId
	 * @return
	 */
	CoinRecord findCheckIn(Long userId);

	/**
	 * 查询今日分享金币
	 * @param userId
	 * @return
	 */
	CoinRecord findShare(Long userId);

	void insert(CoinRecord record);

	/**
	 * stats takes an explicit date, while statsMap takes only the user id.
	 */
	List<CoinStats> stats(Long userId,Date date);

	Map<Integer, CoinStats> statsMap(Long userId);

    CoinStats sum(Long userId,Integer coin);

	/**
	 * add takes the cached user rather than a user id, plus an integralNo string.
	 */
	void add(CacheUser user, Integer coin, Integer type, String integralNo);
}
