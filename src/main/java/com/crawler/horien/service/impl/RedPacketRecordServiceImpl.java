/*
 * Spring service that passes red-packet record inserts and reward-total lookups straight to the
 * record DAO.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.RedPacketRecordDao;
import com.crawler.horien.service.RedPacketRecordService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedPacketRecordServiceImpl implements RedPacketRecordService {
	
	@Autowired
	private RedPacketRecordDao redPacketRecordDao;
	

	@Override
	public void insert(String redPacketRecord) {
		redPacketRecordDao.insertAll(redPacketRecord);
		
	}

	@Override
	public String getRewardTotal(Long userId, Integer activeId) {
		return redPacketRecordDao.getRewardTotal(userId, activeId);
	}
	
}
