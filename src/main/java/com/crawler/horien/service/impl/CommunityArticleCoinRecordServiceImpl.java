/*
 * Passes article coin-record reads and writes straight to CommunityArticleCoinRecordDao, so
 * today's coin total for a user and each inserted record depend only on the DAO's queries.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.CommunityArticleCoinRecordDao;
import com.crawler.horien.service.CommunityArticleCoinRecordService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommunityArticleCoinRecordServiceImpl implements CommunityArticleCoinRecordService {

	@Autowired
	private CommunityArticleCoinRecordDao communityArticleCoinRecordDao;

	@Override
	public Integer getTotalCoinToday(Long userId) {
		return communityArticleCoinRecordDao.getTotalCoinToday(userId);
	}

	@Override
	public void save(Long userId, int value, Integer type) {
		// Because value is a primitive int it can never be null, while type is passed on even when
		// null.
		communityArticleCoinRecordDao.insert(userId, value, type);
	}

}
