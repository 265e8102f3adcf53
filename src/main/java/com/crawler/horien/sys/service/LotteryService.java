/*
 * Lottery lookup plus two draw entry points: run(lottery) only picks a prize, and the
 * three-argument run also records and settles the draw.
 */
package com.crawler.horien.sys.service;

import com.crawler.horien.dto.LotteryDto;
import com.crawler.horien.model.User;
import com.crawler.horien.sys.model.Lottery;
import com.crawler.horien.sys.model.LotteryPrize;
import com.crawler.horien.sys.model.LotteryRecord;

public interface LotteryService
{
	Lottery get(String id);
	
	LotteryRecord run(Lottery lottery, User user, LotteryDto lotteryDto);
	
	LotteryPrize run(Lottery lottery);

}
