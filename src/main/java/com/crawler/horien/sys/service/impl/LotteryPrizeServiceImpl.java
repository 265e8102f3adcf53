/*
 * Passes prize reads and the hit update straight to LotteryPrizeDao, with no caching or checks.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.horien.sys.dao.LotteryPrizeDao;
import com.crawler.horien.sys.model.LotteryPrize;
import com.crawler.horien.sys.service.LotteryPrizeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LotteryPrizeServiceImpl implements LotteryPrizeService
{
	@Resource
	private LotteryPrizeDao lotteryPrizeDao;

	@Override
	public LotteryPrize get(Integer id) 
	{
		return lotteryPrizeDao.get(id);
	}

	@Override
	public List<LotteryPrize> findByLotteryId(String lotteryId) 
	{
		return lotteryPrizeDao.findByLotteryId(lotteryId);
	}

	@Override
	public void incrHit(Integer id, Boolean decrStock) 
	{
		// LotteryServiceImpl calls this after saving a draw and passes decrStock true only for
		// prizes whose stock is positive.
		lotteryPrizeDao.incrHit(id, decrStock);
	}
	
}
