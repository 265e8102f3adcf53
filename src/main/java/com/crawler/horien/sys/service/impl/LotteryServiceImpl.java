/*
 * Draws a prize for a lottery and records the result. run(lottery) shuffles the prizes, matches a
 * random percentage against each prize's probability range, and falls back to a random
 * unlimited-stock prize. The three-argument run wraps that in one transaction: it builds a
 * LotteryRecord from user and form data, grants coupon prizes, takes one ticket from the user,
 * saves the record and counts the hit.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.horien.dto.LotteryDto;
import com.crawler.horien.model.User;
import com.crawler.horien.service.CouponService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.dao.LotteryDao;
import com.crawler.horien.sys.model.Lottery;
import com.crawler.horien.sys.model.LotteryPrize;
import com.crawler.horien.sys.model.LotteryRecord;
import com.crawler.horien.sys.service.LotteryPrizeService;
import com.crawler.horien.sys.service.LotteryRecordService;
import com.crawler.horien.sys.service.LotteryService;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LotteryServiceImpl implements LotteryService
{
	@Resource
	private LotteryDao lotteryDao;
	
	@Autowired
	private LotteryPrizeService prizeService;
	
	@Autowired
	private LotteryRecordService lotteryRecordService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private CouponService couponService;
	


	@Override
	public Lottery get(String id) 
	{
		Lottery lottery = lotteryDao.get(id);
		return lottery;

	}

	@Override
	@Transactional
	public LotteryRecord run(Lottery lottery, User user, LotteryDto lotteryDto) 
	{
		Long userId = user.getUserId();
		
		// The prize is chosen before any write, so if selection throws, nothing is granted,
		// deducted or saved.
		LotteryPrize prize = run(lottery);
		
		LotteryRecord record = new LotteryRecord();
		record.setLotteryName(lottery.getName());
		record.setUserId(userId);
		record.setPrizeId(prize.getId());
		record.setPrizeName(prize.getName());
		record.setPrizeIcon(prize.getIcon());
		record.setLotteryTime(new Date());
		record.setLotteryId(lottery.getId());
		record.setCreateTime(new Date());
		record.setDeliveryAddress("");
		record.setIsVirtual(prize.getIsVirtual());
		record.setIsWin(prize.getIsWin());
		record.setUserName(lotteryDto.getUserName());
		record.setPortrait(user.getPortrait());
		record.setNickName(user.getNickName());
		record.setPhone(lotteryDto.getPhone());
		record.setProvince(lotteryDto.getProvince());
		record.setCity(lotteryDto.getCity());
		record.setDistrict(lotteryDto.getDistrict());
		// Trimming runs only with a non-empty province and a non-null address. For example,
		// province A, city B, district C and address "ABCRoad 1" leave "Road 1".
		if (record.getProvince() != null && !"".equals(record.getProvince()) && lotteryDto.getAddress() != null)
		{
			record.setAddress(lotteryDto.getAddress().replace(record.getProvince() + record.getCity() + record.getDistrict(), ""));
		}
		// deliveryAddress keeps the full address the form sent, replacing the empty string set
		// above.
		record.setDeliveryAddress(lotteryDto.getAddress());
		
		record.setStatus(0);
		
		// Coupon prizes are granted right away and marked status 1; other prizes stay at 0.
		if ("coupon".equals(prize.getType()))
		{
			Integer couponId = prize.getUnionId(); 
			couponService.grant(couponId, userId);
			record.setStatus(1);
		}
		
		
		// One ticket is taken per draw whatever the prize, inside the same transaction as the
		// grant and the save.
		userService.decrLotteryTicket(userId, 1);
		lotteryRecordService.save(record);
		
		// Negative-stock prizes, such as the -1 fallback ones, still get their hit counted.
		boolean decrStock = prize.getStock() > 0;  //只有库存有限的奖品才扣库存
		prizeService.incrHit(prize.getId(), decrStock);
		return record;
	}

	/**
	 * synchronized serializes calls on this instance, so two draws here never interleave.
	 */
	@Override
	public  synchronized LotteryPrize run(Lottery lottery) 
	{
		List<LotteryPrize> prizes = prizeService.findByLotteryId(lottery.getId());

		// Shuffling changes which prize owns which slice of 0 to 100 on each draw, while each
		// slice keeps its width.
		Collections.shuffle(prizes, new SecureRandom());
		List<LotteryPrize> emptyPrizes = new ArrayList<>();
		
	    for (LotteryPrize prize : prizes)
	    {
	    	// A stock of -1 marks the prizes used as the fallback pool.
	    	if (prize.getStock() == -1)
	    	{
	    		emptyPrizes.add(prize);
	    	}
	    }

		
		// 按概率区间抽取奖品；未命中或命中的奖品无库存时，从不限库存的奖品中随机选一个
		Random random = new SecureRandom();
		// nextFloat lies in [0,1), so result lies in [0,100).
		BigDecimal result = new BigDecimal(random.nextFloat()).multiply(BigDecimal.valueOf(100));
		BigDecimal sum = BigDecimal.ZERO;
	    LotteryPrize selectedPrize = null;
	    for (LotteryPrize prize : prizes)
	    {
	    	BigDecimal afterSum = sum.add(prize.getProbability());
	    	// Both bounds are exclusive, so a result exactly on a boundary, including 0, matches
	    	// no prize. For example, probabilities 10 and 20 give the ranges (0,10) and (10,30):
	    	// 15.3 picks the second prize, and 40 matches nothing.
	    	if (result.compareTo(sum) > 0 && result.compareTo(afterSum) < 0)
	    	{
	    		// A hit on a zero-stock prize still ends the scan and falls back, instead of
	    		// trying later prizes.
	    		if (prize.getStock() != 0)
	    		{
		    		selectedPrize = prize;
	    		}
	    		break;
	    	}
	    	sum = afterSum;
	    }
	    if (selectedPrize == null)
	    {
	    	int size = emptyPrizes.size();
	    	// With no -1 prize, size is 0 and nextInt throws IllegalArgumentException.
	    	int index = random.nextInt(size);
	    	selectedPrize = emptyPrizes.get(index);
	    }
		return selectedPrize;
	}
}
