package com.crawler.horien.sys.service;

import com.crawler.horien.sys.model.LotteryPrize;

import java.util.List;

/**
 * When decrStock is false, a hit is recorded and the prize stock is left unchanged.
 */
public interface LotteryPrizeService
{
	LotteryPrize get(Integer id);
	List<LotteryPrize> findByLotteryId(String lotteryId);
	
	/**
	 * 中奖次数+1，并减少奖品库存
	 * @param id 奖品ID
	 * @param decrStock 是否需要减少库存
	 */
	void incrHit(Integer id, Boolean decrStock);

}
