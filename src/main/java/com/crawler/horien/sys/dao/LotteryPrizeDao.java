/*
 * Mapper for lottery prizes and their hit counts.
 */
package com.crawler.horien.sys.dao;

import com.crawler.horien.sys.model.LotteryPrize;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LotteryPrizeDao
{
	LotteryPrize get(Integer id);
	List<LotteryPrize> findByLotteryId(String lotteryId);
	
	/**
	 * decrStock tells the statement whether to cut stock.
	 */
	void incrHit(@Param(value = "id") Integer id, @Param(value = "decrStock") Boolean decrStock);

}
