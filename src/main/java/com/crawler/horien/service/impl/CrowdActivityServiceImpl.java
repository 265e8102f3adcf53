/*
 * Maintenance routines for crowdfunding activities. They move activity states by time and refund
 * orders of failed activities through Alipay or WeChat, chosen by pay type, returning spent points
 * to the cached user. They also bring the Redis join counters back in line by removing overdue
 * orders, delete counters of overdue activities, and drain a Redis queue of indents awaiting
 * refund. The counter key prefix and the lock key match the ones used when orders are placed, so
 * these routines share state with order creation.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.CrowdActivityDao;
import com.crawler.horien.dao.CrowdOrderDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.dao.UserDao;
import com.crawler.horien.dto.CrowdAcitivityDto;
import com.crawler.horien.model.CrowdActivity;
import com.crawler.horien.model.CrowdOrder;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.service.CrowdActivityService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.CrowdActivityVo;
import com.crawler.horien.vo.CrowdOrderVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.AlipayUtils;
import com.crawler.utils.StringUtils;
import com.crawler.utils.ThreadUtils;
import com.crawler.utils.WeixinUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import redis.clients.jedis.Jedis;

/**
 * 众筹活动服务实现层
 */
@Service
public class CrowdActivityServiceImpl implements CrowdActivityService {
	@Resource
	private CrowdActivityDao crowdActivityDao;

	@Resource
	private CrowdOrderDao crowdOrderDao;

	@Resource
	private UserDao userDao;

	@Resource
	private GoodsDao goodsDao;

	@Resource
	private JoinRecordDao joinRecordDao;

	@Resource
	private IndentService indentService;

	@Resource
	private PointsRecordDao pointsRecordDao;
	
	@Autowired
	private UserService userService;

	@Override
	public List<CrowdActivityVo> findList(Map<String, Object> map) {
		return crowdActivityDao.findList(map);
	}

	@Override
	public CrowdActivityVo fingById(String id) {
		return crowdActivityDao.findById(id);
	}

	@Override
	@Transactional
	public void updateStatebyTime() {
		// The begin and end state updates run in one transaction, so either both apply or neither
		// does.
		crowdActivityDao.updateBeginState();
		crowdActivityDao.updateAfterState();
	}

	@Override
	public void updateByPrimaryKeySelective(CrowdActivity crowdActivity) {
		crowdActivityDao.updateByPrimaryKeySelective(crowdActivity);
	}

	@Override
	@Transactional
	public void crowdFailToRefund() {
		List<CrowdOrderVo> crowdOrders = crowdOrderDao.selectAllEndAfter();
		if (crowdOrders != null && crowdOrders.size() > 0) {
			for (CrowdOrderVo crowdOrder : crowdOrders) {
				// A fresh refund number is made for every order, but only the WeChat refund calls
				// use it.
				String refundNo = StringUtils.uniqueNo("zcsb");
				// Pay type 0 goes to Alipay, and types 1 and 3 go to WeChat; any other type gets
				// no money refund, but its state, goods and points steps still run.
				if (crowdOrder.getPayType() == 0) {
					try {
						if (crowdOrder.getCostMoney() != null) {
							// The refund record's fourth argument is 1 when the gateway reports
							// success and 0 otherwise, so failed refunds are still recorded.
							Boolean flag = AlipayUtils.refund(crowdOrder.getOrderNumber(), "",
									BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), "退款");
							if (flag) {
								indentService.insertRefundRecord(crowdOrder.getUserId(),
										BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), 1, crowdOrder.getOrderNumber(),
										crowdOrder.getPayType(), "众筹失败退款", null);
							} else {
								indentService.insertRefundRecord(crowdOrder.getUserId(),
										BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), 0, crowdOrder.getOrderNumber(),
										crowdOrder.getPayType(), "众筹失败退款", null);
							}
						}

					} catch (AlipayApiException e) {
						// An Alipay exception is recorded as a failed refund and the loop goes on
						// to the next order.
						indentService.insertRefundRecord(crowdOrder.getUserId(),
								BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), 0, crowdOrder.getOrderNumber(),
								crowdOrder.getPayType(), "众筹失败退款", null);
						e.printStackTrace();
					}
				}
				if ((crowdOrder.getPayType() == 1 || crowdOrder.getPayType() == 3) && crowdOrder.getCostMoney() != null) {
					try {
						Boolean flag = false;					
						// Type 3 uses the JS app id, merchant, key and "wechat-cert"; type 1 uses
						// the app credentials and "app-cert".
						if (crowdOrder.getPayType() == 3) {
							flag = WeixinUtils.refund(Constant.WX_JS_APP_ID, Constant.WX_JS_MCHID, "wechat-cert",
									Constant.WX_JS_API_KEY, crowdOrder.getOrderNumber(), "", refundNo,
									BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), crowdOrder.getUserId());
						} else if (crowdOrder.getPayType() == 1) {
							flag = WeixinUtils.refund(Constant.WX_APP_ID, Constant.WX_MCHID, "app-cert", Constant.WX_API_KEY,
									crowdOrder.getOrderNumber(), "", refundNo,
									BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), crowdOrder.getUserId());
						}
						if (flag) {
							indentService.insertRefundRecord(crowdOrder.getUserId(),
									BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), 1, crowdOrder.getOrderNumber(),
									crowdOrder.getPayType(), "众筹失败退款", null);
						} else {
							indentService.insertRefundRecord(crowdOrder.getUserId(),
									BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), 0, crowdOrder.getOrderNumber(),
									crowdOrder.getPayType(), "众筹失败退款", null);
						}

					} catch (Exception e) {
						// Any exception from either WeChat path is recorded as a failed refund
						// without stopping the loop.
						indentService.insertRefundRecord(crowdOrder.getUserId(),
								BigDecimal.valueOf(Double.valueOf(crowdOrder.getCostMoney())), 0, crowdOrder.getOrderNumber(),
								crowdOrder.getPayType(), "众筹失败退款", null);
						e.printStackTrace();
					}
				}
				// A null cost score counts as zero, so no points record is written.
				int returnPoints = crowdOrder.getCostScore() == null ? 0 : crowdOrder.getCostScore().intValue();

				crowdActivityDao.updateState(crowdOrder.getCrowdActivityId());
				// The stock call gets the negated needPerson and runs once per order, as does the
				// activity state update.
				goodsDao.updateGoodsNum(crowdOrder.getGoodsId(), -crowdOrder.getNeedPerson());
				if (returnPoints > 0) {
					CacheUser user = userService.getFromCache(crowdOrder.getUserId());
					// 第一步: 生成积分订单
					PointsRecord pointsRecord = new PointsRecord();
					pointsRecord.setReason("众筹过期");
					pointsRecord.setCreateTime(new Date());
					pointsRecord.setUserId(user.getUserId());
					pointsRecord.setPointsChange(new BigDecimal(returnPoints));
					pointsRecord.setTotalPoints(new BigDecimal(user.getTotalWinning().doubleValue()));
					pointsRecord.setNowPoints(
							BigDecimal.valueOf(user.getPoints().doubleValue()).add(pointsRecord.getPointsChange()));
					pointsRecord.setStatus(1); // 0:支出; 1:收入
					pointsRecord.setRemark("众筹失败");
					pointsRecord.setOrderNum(crowdOrder.getOrderNumber());
					pointsRecordDao.insertSelective(pointsRecord);
				
					
					user.setPoints(user.getPoints() + returnPoints);
					userService.saveToCache(user);
				}
			}
		}
	}

	@Override
	@Transactional
	public void updateCrowOrderAndCount() {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			String prefixKey = Constant.APP_ID + ":crowdActivity:";
			// Each cached counter key is handled, and the activity id is the text after the
			// prefix.
			Set<String> crowdKeys = jedis.keys(prefixKey + "*");
			if (crowdKeys.size() > 0) {
				for (String crowdKey : crowdKeys) {
					String id = crowdKey.substring(prefixKey.length());
					CrowdActivityVo crowdActivityVo = crowdActivityDao.findById(id);
					// Activities missing from the database or in state 2 are skipped.
					if ((crowdActivityVo != null) && (crowdActivityVo.getState() != 2)) {
						// Orders are first moved to state 5, and then the state-5 orders are read
						// back to learn how many slots they held.
						crowdOrderDao.updateState(id, new Date(), 5);
						Boolean flagAno = false;
						List<CrowdOrder> crowdOrders = crowdOrderDao.findOverdueOrder(id, 5);
						if (crowdOrders.size() > 0) {
							Integer count = 0;
							// The buy counts are summed; e.g. orders of 2 and 1 free 3 slots,
							// taking a join count of 8 down to 5.
							for (CrowdOrder crowdOrder : crowdOrders) {
								count = count + crowdOrder.getBuyCount();
							}
							// The same lock as order creation keeps this decrement from
							// interleaving with a reservation on the same counter.
							String lockKey = "crowdActivityNX." + id;
							try {
								while (!RedisManager.lock(lockKey)) {
									ThreadUtils.sleep(100L);
								}
								String crowdActivity = jedis
										.get(Constant.APP_ID + ":crowdActivity:" + id);
								CrowdAcitivityDto crowdAcitivityDto = JSON.parseObject(crowdActivity,
										CrowdAcitivityDto.class);
								crowdAcitivityDto.setJoinPerson(crowdAcitivityDto.getJoinPerson() - count);
								jedis.set(Constant.APP_ID + ":crowdActivity:" + id,
										JSON.toJSONString(crowdAcitivityDto));
								flagAno = true;
							} finally {
								RedisManager.unlock(lockKey);
							}
							// Orders and join records are deleted only after the counter has been
							// lowered; each join record is matched by user, crowd type and
							// activity id.
							if (flagAno) {
								for (CrowdOrder crowdOrder : crowdOrders) {
									crowdOrderDao.deleteOverdueOrder(crowdOrder.getOrderNumber());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("userId", crowdOrder.getUserId());
									map.put("joinType", IndentType.CROWD.getIndex());
									map.put("joinId", crowdOrder.getCrowdActivityId());
									joinRecordDao.deleteByMap(map);	
								}
							}
						}
					}
				}
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}

	@Override
	public void deleteOverdueSeckill() {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			// Any counter key whose id suffix is in the overdue list is deleted; the others are
			// left as they are.
			List<Integer> list = crowdActivityDao.findOverdueCrow();
			String prefixKey = Constant.APP_ID + ":crowdActivity:";
			Set<String> seckillKeys = jedis.keys(prefixKey + "*");
			if (seckillKeys.size() > 0 && list.size() > 0) {
				for (String key : seckillKeys) {
					String id = key.substring(prefixKey.length());
					Boolean flag = true;
					for (Integer i : list) {
						if (Integer.valueOf(id).equals(i)) {
							flag = false;
							jedis.del(key);
							break;
						}
					}
				}
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}

	Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public synchronized void indentCrowdRefund() {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			// The loop pops from the head until the list is empty. Failed entries are pushed back
			// to the tail only after the loop, so each is retried on a later call rather than
			// popped again in this one.
			String indentRedis = jedis.lpop("indentRefundList");
			List<String> failedList = new ArrayList<String>();
			while (indentRedis != null) {
				logger.error("退款详情：" + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++" + indentRedis);
				try {
					Indent indent = JSON.parseObject(indentRedis, Indent.class);
					indentService.refundMoneyAndPointAndCoin(indent);
				} catch (Exception e) {
					logger.error("退款失败：" + indentRedis, e);
					failedList.add(indentRedis);
				}
				indentRedis = jedis.lpop("indentRefundList");
			}
			for (String failed : failedList) {
				jedis.rpush("indentRefundList", failed);
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}
}
