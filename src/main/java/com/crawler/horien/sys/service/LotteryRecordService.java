/*
 * Lottery record service: save stamps and inserts a record, findPage fills the Page it is given,
 * and the list methods forward to the mapper.
 */
package com.crawler.horien.sys.service;

import com.crawler.beans.Page;
import com.crawler.horien.sys.model.LotteryRecord;

import java.util.List;

public interface LotteryRecordService
{
	LotteryRecord get(Long id);
	void save(LotteryRecord lotteryRecord);
	Page<LotteryRecord> findPage(Page<LotteryRecord> page, String lotteryId, Long userId);
	List<LotteryRecord> myRecords(String lotteryId, Integer size, Long lastId, Long userId);
	List<LotteryRecord> findList(String lotteryId, Integer size, Long lastId);
	List<LotteryRecord> findLatest(String lotteryId, Long latestId);

}
