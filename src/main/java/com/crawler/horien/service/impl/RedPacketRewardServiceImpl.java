/*
 * Spring service that reads an activity's red-packet rewards and updates a reward by id and
 * number, delegating each call directly to the reward DAO.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.RedPacketRewardDao;
import com.crawler.horien.model.RedPacketReward;
import com.crawler.horien.service.RedPacketRewardService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedPacketRewardServiceImpl implements RedPacketRewardService{
	
	@Autowired
	private RedPacketRewardDao redPacketRewardDao;
	@Override
	public List<RedPacketReward> getRewardListByActiveId(Integer id) {
		return redPacketRewardDao.getRewardListByActiveId(id);
	}
	@Override
	public void update(Integer id, Integer num) {
		// Both arguments are passed unchanged to the DAO, and no check is made on the number.
		redPacketRewardDao.update(id,num);
		
	}
	
	
}
