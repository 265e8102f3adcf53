/*
 * Stamps a VIP record with the current time and inserts it through VipRecordDao.
 */
package com.crawler.horien.user.service.impl;

import com.crawler.horien.user.dao.VipRecordDao;
import com.crawler.horien.user.model.VipRecord;
import com.crawler.horien.user.service.VipRecordService;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class VipRecordServiceImpl implements VipRecordService {

	@Resource
	private VipRecordDao vipRecordDao;

	@Override
	public void insert(VipRecord vipRecord) {
		// Overwrites any create time already on the record, so the stored time is always the
		// moment of insertion.
		vipRecord.setCreateTime(new Date());
		vipRecordDao.insert(vipRecord);
	}
	
}
