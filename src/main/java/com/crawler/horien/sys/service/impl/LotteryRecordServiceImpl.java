/*
 * Thin service over LotteryRecordDao. Its only logic is in save, which stamps an order number,
 * timestamps and empty express fields before inserting. The other methods forward to the mapper.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.beans.Page;
import com.crawler.horien.sys.dao.LotteryRecordDao;
import com.crawler.horien.sys.model.LotteryRecord;
import com.crawler.horien.sys.service.LotteryRecordService;
import com.crawler.utils.StringUtils;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LotteryRecordServiceImpl implements LotteryRecordService
{
	@Resource
	private LotteryRecordDao lotteryRecordDao;

	@Override
	public LotteryRecord get(Long id) 
	{
		return lotteryRecordDao.get(id);
	}

	@Override
	public void save(LotteryRecord lotteryRecord) 
	{
		// Overwrites any order number the caller set with a generated one prefixed "XY".
		lotteryRecord.setOrderNo(StringUtils.uniqueNo("XY"));
		// Overwrites the lotteryTime that LotteryServiceImpl already set. The three new Date()
		// calls can differ by a few milliseconds.
		lotteryRecord.setLotteryTime(new Date());
		lotteryRecord.setCreateTime(new Date());
		lotteryRecord.setUpdateTime(new Date());
		// The express fields start as empty strings, not null.
		lotteryRecord.setExpressCode("");
		lotteryRecord.setExpressNo("");
		lotteryRecord.setExpressCompany("");
		lotteryRecordDao.insert(lotteryRecord);
	}

	@Override
	public Page<LotteryRecord> findPage(Page<LotteryRecord> page, String lotteryId, Long userId) 
	{
		// The passed Page is filled in place and returned, so the caller's instance ends up
		// holding the items.
		List<LotteryRecord> items = lotteryRecordDao.findPage(page, lotteryId, userId);
		page.setItems(items);
		return page;
	}

	@Override
	public List<LotteryRecord> myRecords(String lotteryId, Integer size, Long lastId, Long userId) 
	{
		return lotteryRecordDao.myRecords(lotteryId, size, lastId, userId);
	}

	@Override
	public List<LotteryRecord> findList(String lotteryId, Integer size, Long lastId) 
	{
		return lotteryRecordDao.findList(lotteryId, size, lastId);
	}

	@Override
	public List<LotteryRecord> findLatest(String lotteryId, Long latestId) 
	{
		return lotteryRecordDao.findLatest(lotteryId, latestId);
	}
}
