/*
 * Mapper for lottery draw records: insert, fetch one by id, a paged query, and three list queries
 * keyed by lottery id.
 */
package com.crawler.horien.sys.dao;

import com.crawler.beans.Page;
import com.crawler.horien.sys.model.LotteryRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LotteryRecordDao
{
	int insert(LotteryRecord lotteryRecord);
	LotteryRecord get(Long id);
	List<LotteryRecord> findPage(@Param(value = "page") Page<LotteryRecord> page, @Param(value = "lotteryId") String lotteryId, @Param(value = "userId") Long userId);
	/**
	 * Takes the same size and lastId arguments as findList, plus a userId filter.
	 */
	List<LotteryRecord> myRecords(@Param(value = "lotteryId") String lotteryId, @Param(value = "size") Integer size, @Param(value = "lastId") Long lastId, @Param(value = "userId") Long userId);
	List<LotteryRecord> findList(@Param(value = "lotteryId") String lotteryId, @Param(value = "size") Integer size, @Param(value = "lastId") Long lastId);
	/**
	 * Takes one latestId in place of the size and lastId pair.
	 */
	List<LotteryRecord> findLatest(@Param(value = "lotteryId") String lotteryId, @Param(value = "latestId") Long latestId);
}
