/*
 * Stores SMS codes per phone with a creation time and reads them back through SmsRecordDao.
 * Counting records and fetching the newest code are direct DAO calls.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.SmsRecordDao;
import com.crawler.horien.model.SmsRecord;
import com.crawler.horien.service.SmsRecordService;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SmsRecordServiceImpl implements SmsRecordService {
	
	@Resource
	private SmsRecordDao smsRecordDao;

	@Override
	public int countByPhone(String phone) {
		return smsRecordDao.countByPhone(phone);
	}
	
	@Override
	public void save(String phone, int mobile_code) {
		SmsRecord smsRecord = new SmsRecord();
		smsRecord.setPhone(phone);
		// The numeric code is stored as text, so the code 4821 is saved as "4821".
		smsRecord.setCode(mobile_code+"");
		smsRecord.setCreateTime(new Date());
		smsRecordDao.insertSelective(smsRecord);
	}

	@Override
	public String getNewCodeByPhone(String phone) {	
		return smsRecordDao.selectCodeByPhone(phone);
	}
}
