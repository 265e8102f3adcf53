/*
 * Spring service that hands each lucky-draw order query or state update straight to the order DAO.
 * It adds no checks or logic of its own, and each method returns whatever the DAO returns.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.LuckdrawOrderDao;
import com.crawler.horien.model.LuckdrawOrder;
import com.crawler.horien.service.LuckydrawOrderService;
import com.crawler.horien.vo.LuckydrawUserVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LuckydrawOrderServiceImpl implements LuckydrawOrderService {

	@Resource
	private LuckdrawOrderDao luckdrawOrderDao;
	
	@Override
	public List<LuckydrawUserVo> findList(Map<String, Object> params) {
		// findList returns user view objects, not orders: the params map goes unchanged to the
		// DAO's findActivetyUser query.
		return luckdrawOrderDao.findActivetyUser(params);
	}

	@Override
	public List<LuckdrawOrder> findListByActivityId(Integer activityId) {
		return luckdrawOrderDao.findListByActivityId(activityId);
	}

	@Override
	public OrderDetailVo findOrderDetailById(String id) {
		return luckdrawOrderDao.findOrderDetailById(id);
	}

	@Override
	public void updateStateByNo(String orderNum, int state) {
		luckdrawOrderDao.updateStateByNo(orderNum, state);		
	}

	@Override
	public OrderDetailVo selectByOrderNum(String orderNumber) {
		return luckdrawOrderDao.selectByOrderNum(orderNumber);
	}

}
