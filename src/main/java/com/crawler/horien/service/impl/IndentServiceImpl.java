/*
 * Implements the order ("indent") service. The read methods turn order rows and their line items
 * into view objects. paySuccess takes a per-order Redis lock and hands unpaid orders to
 * onPaySuccess. That method marks the order paid, adjusts the buyer's cached points and coins,
 * writes cost and points records, and advances whichever activity the order belongs to
 * (crowdfunding, flash sale, group buying, help or wish). Refunds go back through Alipay or WeChat
 * and return points and coins to the cached user. The remaining methods update stock and receipt
 * status. Buyer balances are changed on a CacheUser object and only take effect once written back
 * with saveToCache.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dao.CoinRecordDao;
import com.crawler.horien.dao.CoinRuleDao;
import com.crawler.horien.dao.CostRecordDao;
import com.crawler.horien.dao.CrowdActivityDao;
import com.crawler.horien.dao.CrowdOrderDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.GroupActivityDao;
import com.crawler.horien.dao.GroupDetailDao;
import com.crawler.horien.dao.GroupOrderDao;
import com.crawler.horien.dao.GroupResultDao;
import com.crawler.horien.dao.HelpDao;
import com.crawler.horien.dao.HelpOrderDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.dao.RefundRecordDao;
import com.crawler.horien.dao.SeckillActivityDao;
import com.crawler.horien.dao.SeckillOrderDao;
import com.crawler.horien.dao.WishDao;
import com.crawler.horien.dao.WishOrderDao;
import com.crawler.horien.dto.GroupResultDto;
import com.crawler.horien.enums.PayType;
import com.crawler.horien.model.CoinRecord;
import com.crawler.horien.model.CoinRule;
import com.crawler.horien.model.CostRecord;
import com.crawler.horien.model.CouponEntity;
import com.crawler.horien.model.CrowdActivity;
import com.crawler.horien.model.CrowdOrder;
import com.crawler.horien.model.GroupOrder;
import com.crawler.horien.model.GroupResult;
import com.crawler.horien.model.Help;
import com.crawler.horien.model.HelpOrder;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.JoinRecord;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.model.RefundRecord;
import com.crawler.horien.model.SeckillActivity;
import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.service.CouponEntityService;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.user.service.VipService;
import com.crawler.horien.vo.IndentListVo;
import com.crawler.horien.vo.IndentStatusNumVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.AlipayUtils;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.utils.ThreadUtils;
import com.crawler.utils.WeixinUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import redis.clients.jedis.Jedis;

@Service
public class IndentServiceImpl implements IndentService {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Resource
	private IndentDao indentDao;

	@Resource
	private IndentListDao indentListDao;
	@Resource
	private CoinRuleDao coinRuleDao;
	@Resource
	private CoinRecordDao coinRecordDao;
	@Resource
	private CrowdOrderDao crowdOrderDao;
	@Resource
	private JoinRecordDao joinRecordDao;
	@Resource
	private CostRecordDao costRecordDao;
	@Resource
	private SeckillOrderDao seckillOrderDao;
	@Resource
	private SeckillActivityDao seckillActivityDao;
	@Resource
	private GroupOrderDao groupOrderDao;
	@Resource
	private GroupResultDao groupResultDao;
	@Resource
	private PointsRecordDao pointsRecordDao;
	@Resource
	private HelpOrderDao helpOrderDao;
	@Resource
	private HelpDao helpDao;
	@Resource
	private WishDao wishDao;
	@Resource
	private WishOrderDao wishOrderDao;
	@Resource
	private GroupDetailDao groupDetailDao;
	@Resource
	private CrowdActivityDao crowdActivityDao;
	@Resource
	private GroupActivityDao groupActivityDao;
	@Resource
	private GoodsDao goodsDao;
	@Resource
	private CouponEntityService couponListService;
	@Autowired
	private UserService userService;
	@Autowired
	private RefundRecordDao refundRecordDao;
	@Autowired
	private VipService vipService;

	/**
	 * Loads the orders matching the filter map, then runs one extra query per order to attach its
	 * line items. Before returning, it rewrites each item's JSON property string into readable
	 * text.
	 */
	@Override
	public List<IndentVo> findList(Map<String, Object> map) {
		List<IndentVo> list = indentDao.findList(map);
		for (IndentVo vo : list) {
			List<IndentListVo> findListByIndentId = indentListDao.findListByIndentId(vo.getIndentId());
			vo.setIndentLists(findListByIndentId);
			for (IndentListVo ivo : findListByIndentId) {
				String prop = ivo.getGoodsProp();
				// Only values starting with "{" are treated as a comma-joined list of JSON
				// objects; any other value is left unchanged.
				if (prop != null && prop.startsWith("{")) {
					// Turns each "}," boundary into "}#" so the list splits into single objects.
					// For example, {"s_prop_item":"Red"},{"s_prop_item":"XL"} becomes two objects
					// and then "Red；XL；".
					String[] strings = prop.replace("},", "}#").split("#");
					StringBuffer sb = new StringBuffer("");
					for (String s : strings) {
						JSONObject jsonObject = JSONObject.fromObject(s);
						String spi = jsonObject.getString("s_prop_item");
						sb.append(spi).append("；");
					}
					// Split always yields at least one piece, so the buffer ends with one
					// full-width separator; dropping the last character gives "Red；XL".
					String s = sb.substring(0, sb.length() - 1);
					ivo.setGoodsProp(s);
				}
			}
		}
		return list;
	}

	/**
	 * Builds the detail view for one order id and returns null when no row exists. The buyer's VIP
	 * name comes from VipService using the order's buyerVipId. Line items are grouped by warehouse
	 * in indentListMap, with the same property-string rewriting as findList.
	 */
	@Override
	public IndentVo findById(Long id) {
		Indent indent = indentDao.selectByPrimaryKey(id);
		IndentVo vo = null;
		if (indent != null) {
			Vip vip = vipService.get(indent.getBuyerVipId());
			vo = new IndentVo();
			vo.setCreateTime(indent.getCreateTime());
			vo.setIndentId(indent.getIndentId());
			vo.setStatus(indent.getStatus());
			vo.setBuyerName(indent.getBuyerName());
			vo.setReceiveName(indent.getReceiveName());
			vo.setReceivePhone(indent.getReceivePhone());
			vo.setAddress(indent.getAddress());
			vo.setBuyerId(indent.getBuyerId());
			vo.setBuyerVipId(indent.getBuyerVipId());
			vo.setBuyerVipName(vip.getName());
			vo.setExpressMoney(indent.getExpressMoney());
			vo.setIndentNum(indent.getIndentNum());
			vo.setTotalMoney(indent.getTotalMoney());
			vo.setPayMoney(indent.getPayMoney());
			vo.setBuyerRemark(indent.getBuyerRemark());
			vo.setTotalPoints(indent.getTotalPoints());
			vo.setPayPoints(indent.getPayPoints());
			vo.setTicketId(indent.getTicketId());
			vo.setTicketMoney(indent.getTicketMoney());

			// Map为Null 的 Key
			Map<String, List<IndentListVo>> mapIndentList = new HashMap<>();
			List<IndentListVo> findListByIndentId = indentListDao.findListByIndentId(vo.getIndentId());
			for (IndentListVo indentListVo : findListByIndentId) {
				// Items without a warehouse id are grouped under the null key, which HashMap
				// accepts, so they stay together in one list.
				String key = indentListVo.getWarehouseId() == null ? null : indentListVo.getWarehouseId().toString();
				String prop = indentListVo.getGoodsProp();
				if (prop != null && prop.startsWith("{")) {
					String[] strings = prop.replace("},", "}#").split("#");
					StringBuffer sb = new StringBuffer("");
					for (String s : strings) {
						JSONObject jsonObject = JSONObject.fromObject(s);
						String spi = jsonObject.getString("s_prop_item");
						sb.append(spi).append("；");
					}
					String s = sb.substring(0, sb.length() - 1);
					indentListVo.setGoodsProp(s);
				}
				// The first item for a warehouse creates its list; later items are appended to
				// that same list.
				if (mapIndentList.containsKey(key)) {
					List<IndentListVo> indentList = mapIndentList.get(key);
					indentList.add(indentListVo);
					mapIndentList.put(key, indentList);
				} else {
					List<IndentListVo> listVo = new ArrayList<>();
					listVo.add(indentListVo);
					mapIndentList.put(key, listVo);
				}
			}
			vo.setIndentListMap(mapIndentList);
			vo.setPayType(indent.getPayType());
			// A null express number is returned as an empty string, so callers get a string
			// instead of null.
			if (indent.getExpressNum() != null && indent.getExpressNum() != "") {
				vo.setExpressNum(indent.getExpressNum());
			} else {
				vo.setExpressNum("");
			}

		}
		return vo;
	}

	@Override
	public void updateStatus(Long indentId, int status) {
		indentDao.updateStatusById(indentId, status);
	}

	/**
	 * Returns one entry for each status 0 to 3 for the current user from UcManager, including
	 * statuses with no orders. For example, a query result of [(1,5)] gives
	 * [(0,0),(1,5),(2,0),(3,0)].
	 */
	@Override
	public List<IndentStatusNumVo> countUserOrderGroupByStatus() {
		IndentStatusNumVo vo = null;
		// 用于初始化4种状态
		List<IndentStatusNumVo> init = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			vo = new IndentStatusNumVo();
			vo.setStatus(i);
			vo.setNum(0);
			init.add(vo);
		}
		// 商品数据库中查询出数量
		List<IndentStatusNumVo> indentStatusNumVos = indentDao.countUserOrderGroupByStatus(UcManager.getLongUserId());
		// Counts for statuses outside 0 to 3 have no preset entry and are dropped.
		for (IndentStatusNumVo indentStatusNumVo : indentStatusNumVos) {
			for (IndentStatusNumVo v : init) {
				if (indentStatusNumVo.getStatus() == v.getStatus()) {
					v.setNum(indentStatusNumVo.getNum());
				}
			}
		}
		return init;
	}

	/**
	 * Lookup by order number that copies the payment, point, coin and delivery fields but loads no
	 * line items; returns null for an unknown number.
	 */
	@Override
	public IndentVo findByIndentNum(String indentNum) {
		Indent indent = indentDao.selectByIndentNum(indentNum);
		IndentVo vo = null;
		if (indent != null) {
			vo = new IndentVo();
			vo.setCreateTime(indent.getCreateTime());
			vo.setIndentId(indent.getIndentId());
			vo.setStatus(indent.getStatus());
			vo.setBuyerName(indent.getBuyerName());
			vo.setBuyerId(indent.getBuyerId());
			vo.setExpressMoney(indent.getExpressMoney());
			vo.setIndentNum(indent.getIndentNum());
			vo.setTotalMoney(indent.getTotalMoney());
			vo.setTotalPoints(indent.getTotalPoints());
			vo.setPayCoin(indent.getPayCoin());
			vo.setPayMoney(indent.getPayMoney());
			vo.setPayPoints(indent.getPayPoints());
			vo.setDetail(indent.getDetail());
			vo.setTip(indent.getTip());
			vo.setIndexPhoto(indent.getIndexPhoto());
			vo.setReceiveName(indent.getReceiveName());
			vo.setReceivePhone(indent.getReceivePhone());
			vo.setAddress(indent.getAddress());
			vo.setGoodsNum(indent.getGoodsNum());
			vo.setPayType(indent.getPayType());
			vo.setWaiting(indent.getWaiting());
			vo.setExpressNum(indent.getExpressNum());
		}

		return vo;
	}

	/**
	 * Entry point for a payment notification. Processing happens only while this call holds the
	 * Redis lock for the order, and exceptions are caught and logged here, so they never reach the
	 * caller.
	 */
	@Override
	@Transactional
	public void paySuccess(String ip, String orderNo, String tradeNo, PayType payType) {
		String lockKey = Constant.APP_ID + ":paysuccess:lock:" + orderNo;
		boolean locked = false;
		try {
			// 获取锁失败
			if (!(locked = RedisManager.tryLock(lockKey, 120))) {
				return;
			} else if (orderNo.startsWith("pingtuan")) {
				Jedis jedis = null;
				try {
					jedis = RedisManager.getJedis();
					Indent indent = indentDao.selectByIndentNum(orderNo);
					if (indent != null) {
						// An order already in status 5 with act type 6 is not marked paid; its
						// JSON is pushed onto the Redis list indentRefundList. Only status 0
						// orders are processed as payments, and any other status is ignored.
						if (indent.getStatus() == 5 && indent.getActType() == 6) {
							jedis.lpush("indentRefundList", JSON.toJSONString(indent));
						} else if (0 == indent.getStatus()) {
							onPaySuccess(ip, indent, tradeNo, payType);
						}
					}
				} finally {
					if (null != jedis) {
						jedis.close();
					}
				}

			} else {
				// Only orders still in status 0 are processed, so a repeated notification for an
				// order that is already paid changes nothing.
				Indent indent = indentDao.selectByIndentNum(orderNo);
				if (indent != null && 0 == indent.getStatus()) {
					onPaySuccess(ip, indent, tradeNo, payType);
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// 处理完毕之后解锁
			if (locked) {
				// The lock is released only when this call acquired it, so a lock held by another
				// call is never removed here.
				RedisManager.unlock(lockKey);
			}
		}
	}

	/**
	 * Builds a refund number from "No." followed by DateUtils.getLongNow().
	 */
	private String returnRefundNo() {
		return "No." + DateUtils.getLongNow();
	}

	@Override
	public void tipExpressByOrderNo(String orderNum) {
		indentDao.updataTipByOrderNum(orderNum);
	}

	/**
	 * Applies a successful payment. The order becomes status 1 with pay type, trade number and
	 * times. The cached buyer's balances are adjusted, cost and coupon records are written, and
	 * the matching activity branch runs. The points record is built first but inserted last, after
	 * a branch may have replaced its remark.
	 */
	private void onPaySuccess(String ip, Indent indent, String tradeNo, PayType payType) {
		Date date = new Date();
		indent.setStatus(1);
		indent.setPayType(payType.getId());
		indent.setTradeNo(tradeNo);
		indent.setUpdateTime(date);
		indent.setPayTime(date);
		indentDao.updateByPrimaryKeySelective(indent);
		// 修改购物车相关状态
		if ("5".equals(indent.getActType().toString())) {
			indentListDao.updateIndentListStatus(indent.getIndentId());
		}
		// 从缓存中获取用户
		CacheUser cacheUser = userService.getFromCache(Long.valueOf(Long.parseLong(indent.getBuyerId())));
		boolean userPoints = false;
		if (cacheUser != null) {
			// compareTo(...) == 1 means strictly positive, so orders paid without points skip this
			// block.
			if (indent.getPayPoints().compareTo(BigDecimal.ZERO) == 1) {
				// 更新缓存中的用户积分
				cacheUser.setPoints(cacheUser.getPoints() - indent.getPayPoints().intValue());
				userPoints = true;
				String actType = indent.getActType().toString();
				// For act types 2, 3 and 6 only the cached points are reduced here. For other
				// types the winning balance is also reduced and converted through CcsUtil, and the
				// cached user is re-synced only when that conversion returns true.
				if (!"2".equals(actType) && !"3".equals(actType) && !"6".equals(actType)) {
					// 减代币逻辑
					int usePoints = indent.getPayPoints().intValue();
					cacheUser.setWinning(cacheUser.getWinning() - usePoints);
					if (CcsUtil.convertWinning(cacheUser.getLoginName(), usePoints, indent.getIndentNum())) {
						CcsUtil.syncUser(cacheUser);
					}
				}
			}
			if (indent.getPayCoin().compareTo(BigDecimal.ZERO) == 1) {
				// 更新缓存中的用户代币
				int payCoin = indent.getPayCoin().intValue();
				cacheUser.setCoin(cacheUser.getCoin() - payCoin);

				// 存入消费记录
				CoinRecord record = new CoinRecord();
				record.setUserId(cacheUser.getUserId());
				record.setCoin(-payCoin);
				record.setCoinRuleId(6);
				record.setCreateTime(date);
				record.setRemark(indent.getDetail());
				coinRecordDao.insertSelective(record);
			}

			// 给予购物酬劳代币
			CoinRule coinRule = coinRuleDao.get(2);
			CoinRecord record = new CoinRecord();
			record.setUserId(cacheUser.getUserId());
			record.setCoin(coinRule.getCoinNum());
			record.setCoinRuleId(2);
			record.setCreateTime(date);
			record.setRemark(indent.getDetail());
			coinRecordDao.insertSelective(record);
			// 更新缓存中的用户代币
			cacheUser.setCoin(cacheUser.getCoin() + coinRule.getCoinNum().intValue());

			// 更新缓存中的用户积分
			userService.saveToCache(cacheUser);
		}
		// 存入一条消费数据
		CostRecord costRecord = new CostRecord();
		// Snapshot of the order's money, points and coins paid and its totals, saved once for each
		// successful payment.
		costRecord.setCreateTime(date);
		costRecord.setIndentId(indent.getIndentId());
		costRecord.setIndentNum(indent.getIndentNum());
		costRecord.setPayType(indent.getPayType());
		costRecord.setPayMoney(indent.getPayMoney());
		costRecord.setPayPoints(indent.getPayPoints());
		costRecord.setPayCoins(indent.getPayCoin());
		costRecord.setUserId(cacheUser.getUserId());
		costRecord.setTotalMoney(indent.getTotalMoney());
		costRecord.setTotalPoints(indent.getTotalPoints());
		costRecordDao.insertSelective(costRecord);
		// 存入一条消费积分数据
		PointsRecord pointsRecord = new PointsRecord();

		// The cached points were already reduced above, so payPoints plus the cached points gives
		// the balance before this purchase. For example, 500 points with 200 paid leaves 300 in
		// the cache and records nowPoints as 500.
		pointsRecord.setReason(indent.getDetail());
		pointsRecord.setCreateTime(date);
		pointsRecord.setUserId(cacheUser.getUserId());
		pointsRecord.setPointsChange(indent.getPayPoints());
		pointsRecord.setTotalPoints(new BigDecimal(cacheUser.getTotalWinning().doubleValue()));
		pointsRecord.setNowPoints(indent.getPayPoints().add(BigDecimal.valueOf(cacheUser.getPoints().doubleValue())));
		pointsRecord.setStatus(0);
		pointsRecord.setRemark("购物消费");
		pointsRecord.setOrderNum(indent.getIndentNum());

		indent.getActType();
		// When a coupon was used, its entry is set to status 1 with a use time, plus the buyer id
		// when one is present.
		if (indent.getTicketId() != null) {
			CouponEntity couponList = new CouponEntity();
			couponList.setCouponListId(indent.getTicketId());
			couponList.setStatus(1);
			couponList.setUseTime(new Date());
			if (indent.getBuyerId() != null) {
				couponList.setUserId(Long.parseLong(indent.getBuyerId()));
			}

			couponListService.update(couponList);
		}
		// 如果是众筹活动
		if (indent.getActType() == IndentType.CROWD.getIndex()) {
			// Crowdfunding: the order's goodsNum is added to the activity's join count. For
			// example, need 10, joined 8 and goodsNum 3 gives 11 >= 10, so joinPerson is capped at
			// 10 and the activity moves to state 2.
			CrowdOrder corder = crowdOrderDao.selectByOrderNum(indent.getIndentNum());
			CrowdActivity crowdActivity = crowdActivityDao.selectByPrimaryKey(corder.getCrowdActivityId());
			// 判断是否已经够人数
			if ((crowdActivity.getJoinPerson() + indent.getGoodsNum()) >= crowdActivity.getNeedPerson()) {

				// 处理人数
				crowdActivity.setJoinPerson(crowdActivity.getNeedPerson());
				// 处理众筹activity状态
				crowdActivity.setState(2);
				// 自己
				crowdOrderDao.updateStateByOrderNum(indent.getIndentNum(), 4);
				// 其他人
				crowdOrderDao.updateStateByActivityId(crowdActivity.getCrowdActivityId(), 0);
				// Once the activity is full, winning is deducted for every participant order of
				// the activity through batchSyncCcsWinning.
				List<OrderDetailVo> orders = crowdOrderDao.findOrderDetailByActiveId(crowdActivity.getCrowdActivityId());
				batchSyncCcsWinning(orders);
			} else {
				// Not full yet: only the join count grows and this order moves to state 4.
				crowdActivity.setJoinPerson(crowdActivity.getJoinPerson() + indent.getGoodsNum());
				crowdOrderDao.updateStateByOrderNum(indent.getIndentNum(), 4);
			}
			crowdActivityDao.updateByPrimaryKeySelective(crowdActivity);
			pointsRecord.setRemark("参与众筹");
		}

		// 如果是秒杀活动
		if (indent.getActType() == IndentType.SECKILL.getIndex()) {
			// Flash sale: the seckill order moves to state 0 and the activity's rob count grows by
			// goodsNum.
			SeckillOrder seckillOrder = seckillOrderDao.selectByOrderNum(indent.getIndentNum());
			seckillOrderDao.updateStateByOrderNum(indent.getIndentNum(), 0);
			SeckillActivity seckillActivity = seckillActivityDao.selectByPrimaryKey(seckillOrder.getSeckillActivityId());
			// 判断是否抢完
			if (seckillActivity.getRobCount() + indent.getGoodsNum() == seckillActivity.getGoodsCount()) {
				// 更改秒杀活动状态
				seckillActivity.setRobCount(seckillActivity.getGoodsCount());
				seckillActivity.setState(2);
			} else {
				// 不改秒杀活动表状态 只加抢购数量
				seckillActivity.setRobCount(seckillActivity.getRobCount() + indent.getGoodsNum());

			}
			seckillActivity.setUpdateTime(new Date());
			// The new count, and the state when it changed, are saved through updateRobCount with
			// a fresh update time.
			seckillActivityDao.updateRobCount(seckillActivity);
			pointsRecord.setRemark("参与秒杀");
		}

		// 如果是拼团活动
		if (indent.getActType() == IndentType.PING.getIndex()) {

			// Group buying: the group order found by order number decides whether this buyer
			// started the group (isStart 1) or joined one.
			GroupOrder order = groupOrderDao.findByOrderNum(indent.getIndentNum());
			// 如果是团长
			if (order.getIsStart() == 1) {
				pointsRecord.setRemark("发起拼团");

				// The starter adds one to the activity's join count and moves the order to state
				// 4. The group result opens now and ends 24 hours later, in state 0.
				groupActivityDao.updateJoinNumOrSuccessNum(order.getGroupActivityId(), "join", "");
				groupOrderDao.updateStateByOrderNum(indent.getIndentNum(), 4);
				GroupResult result = new GroupResult();
				result.setGroupResultId(order.getGroupResultId());
				result.setUpdateTime(date);
				result.setBeginTime(date);
				result.setEndTime(DateUtils.afterByHours(date, 24));
				result.setState(0);
				groupResultDao.updateByPrimaryKeySelective(result);
			} else {
				pointsRecord.setRemark("参与拼团");

				// A joiner reads the group result row; its currentPerson is the fallback count
				// when Redis does not change it.
				GroupResult groupResult = groupResultDao.selectByPrimaryKey(order.getGroupResultId());
				Integer hasJoin = groupResult.getCurrentPerson();
				Integer flagAno = 1;
				Jedis jedis = null;
				String lockKey = "groupResltIdNx." + order.getGroupResultId();
				try {
					// Spins until the per-group Redis lock is held, sleeping 100 ms between tries,
					// so concurrent joiners update the Redis counter one at a time.
					while (true) {
						if (RedisManager.lock(lockKey)) {
							break;
						} else {
							ThreadUtils.sleep(100L);
						}
					}
					jedis = RedisManager.getJedis();
					// The live member count is kept as JSON under APP_ID:groupResult:<id>. On
					// first use it is seeded from the database row with state 0.
					String key = Constant.APP_ID + ":groupResult:" + order.getGroupResultId();
					String groupRedis = jedis.get(key);
					GroupResultDto groupResultDto = null;
					if (groupRedis == null) {
						groupResultDto = new GroupResultDto();
						groupResultDto.setGroupResultId(order.getGroupResultId());
						groupResultDto.setNeedPerson(groupResult.getNeedPerson());
						groupResultDto.setCurrentPerson(groupResult.getCurrentPerson());
						groupResultDto.setState(0);
					} else {
						groupResultDto = (GroupResultDto) JSON.parseObject(groupRedis, GroupResultDto.class);
					}
					Integer currentPerson = groupResultDto.getCurrentPerson();
					Integer needPerson = groupResultDto.getNeedPerson();
					// 没有达到拼团数量
					if (currentPerson + 1 < needPerson) {
						// 处理人数
						hasJoin = currentPerson + 1;
						flagAno = 1;
						groupResultDto.setCurrentPerson(currentPerson + 1);
						jedis.set(key, JSON.toJSONString(groupResultDto));
					}
					// 拼团成功
					else if (currentPerson + 1 == needPerson) {
						flagAno = 2;
						groupResultDto.setState(1);
						groupResultDto.setCurrentPerson(currentPerson + 1);
						jedis.set(key, JSON.toJSONString(groupResultDto));
					}
				} finally {
					// A failure while unlocking is only logged, so the Jedis connection is still
					// closed and processing continues.
					try {
						RedisManager.unlock(lockKey);
					} catch (Exception ex) {
						logger.error(ex.getMessage(), ex);
					}

					if (null != jedis) {
						jedis.close();
					}
				}
				// 拼团成功
				if (flagAno == 2) {
					// Group complete: this member's detail and order move on, the result is set to
					// full and state 1, and all orders and indents of the result are updated. The
					// activity's success count also grows.
					groupDetailDao.updateStateByOrderNo(indent.getIndentNum(), 0);
					groupResult.setCurrentPerson(groupResult.getNeedPerson());
					groupResult.setState(1);
					groupResult.setUpdateTime(date);
					order.setState(4);
					groupOrderDao.updateByPrimaryKeySelective(order);

					groupOrderDao.updateAllStateByResultId(groupResult.getGroupResultId());
					this.indentDao.updateStateByGroupActivity(groupResult.getGroupResultId());
					groupActivityDao.updateJoinNumOrSuccessNum(order.getGroupActivityId(), "", "success");
					// Winning is deducted for every order in this group through
					// batchSyncCcsWinning, with each order handled separately.
					List<OrderDetailVo> orders = groupOrderDao.findOrderDetailByGroupId(order.getGroupActivityId(),
							order.getGroupResultId());
					batchSyncCcsWinning(orders);
					// The map-driven update moves orders of this result from order state 3 to 5
					// and sets indent state 5; indentNum is null here.
					Map<String, Object> map = new HashMap<>();
					map.put("groupResultId", groupResult.getGroupResultId());
					map.put("orderOldState", 3);
					map.put("orderState", 5);
					map.put("indentState", 5);
					map.put("indentNum", null);
					groupOrderDao.updatStateByResultId(map);
				}
				// 拼团还没成功
				else if (flagAno == 1) {
					// Group not complete: only this member's detail and order change, and the
					// result's count becomes the new hasJoin value.
					groupDetailDao.updateStateByOrderNo(indent.getIndentNum(), 0);
					groupResult.setCurrentPerson(hasJoin);
					// 更改定单表状态
					order.setState(4);
					groupOrderDao.updateByPrimaryKeySelective(order);
				}
				// The group result row is saved in both outcomes, after the Redis lock is
				// released.
				groupResultDao.updateByPrimaryKeySelective(groupResult);
			}
			// Starters and joiners both get a join record with buy count 1, keyed by the group
			// activity id and showing the cached nickname and portrait.
			JoinRecord record = new JoinRecord();
			record.setUserId(cacheUser.getUserId());
			record.setJoinId(order.getGroupActivityId().longValue());
			record.setJoinType(indent.getActType());
			record.setNickName(cacheUser.getNickName());
			record.setPortrait(cacheUser.getPortrait());
			// 这个购买数量为1
			record.setBuyNum(1);
			record.setCreateTime(date);
			joinRecordDao.insertSelective(record);
		}

		// 如果是助力活动
		if (indent.getActType() == IndentType.ZHULI.getIndex()) {
			// Help activity: the help order found by order number decides whether the buyer
			// started the help (isStart 1) or is helping.
			HelpOrder helpOrder = helpOrderDao.findByOrderNum(indent.getIndentNum());
			// 如果是受助者
			if (helpOrder.getIsStart() == 1) {
				pointsRecord.setRemark("发起助力");
				// 更改定单表状态
				helpOrderDao.updateStateByOrderNum(indent.getIndentNum(), 4);
				// 更改助力表状态
				helpDao.updateStateById(helpOrder.getHelpId(), 0);
			} else {
				pointsRecord.setRemark("参与助力");
				// A helper's costScore is added to the help's current score. For example,
				// helpScore 100, current 90 and cost 20 give 110 >= 100, so the score is capped at
				// 100, state becomes 1 and winning is synced for every help order.
				helpOrderDao.updateStateByOrderNum(indent.getIndentNum(), 4);
				Help help = helpDao.selectByPrimaryKey(helpOrder.getHelpId());
				Integer hasHelp = help.getCurrentScore() + helpOrder.getCostScore();
				// 加完分是否满了
				if (hasHelp >= help.getHelpScore()) {
					help.setCurrentScore(help.getHelpScore());
					help.setState(1);

					List<OrderDetailVo> orders = helpOrderDao.findOrderDetailByHelpId(helpOrder.getHelpId());
					batchSyncCcsWinning(orders);
				} else {
					help.setCurrentScore(hasHelp);
				}
				helpDao.updateByPrimaryKeySelective(help);
				JoinRecord record = new JoinRecord();
				record.setUserId(cacheUser.getUserId());
				record.setJoinId(helpOrder.getHelpId().longValue());
				record.setJoinType(indent.getActType());
				record.setNickName(cacheUser.getNickName());
				record.setPortrait(cacheUser.getPortrait());
				// Unlike group buying, a helper's join record stores the score paid as the buy
				// count; the starter gets no join record.
				record.setBuyNum(helpOrder.getCostScore());
				record.setCreateTime(date);
				joinRecordDao.insertSelective(record);
			}

		}

		// 如果是心愿
		if (indent.getActType() == IndentType.WISH.getIndex()) {
			// Wish: the wish linked to this order number moves to state 2 and its wish order to
			// state 0.
			pointsRecord.setRemark("心愿达成");
			wishDao.updateStateByOrderId(indent.getIndentNum(), 2);
			wishOrderDao.updateStateByOrderNo(indent.getIndentNum(), 0);
		}
		pointsRecord.setPhoto(indent.getIndexPhoto());
		// The points record is inserted only after every branch has had the chance to set its
		// remark. After that, the buyer id is published on the Redis channel HORIEN_CONSUME.
		pointsRecordDao.insertSelective(pointsRecord);
		// 发布消费消息
		RedisManager.publish("HORIEN_CONSUME", cacheUser.getUserId());
	}

	/**
	 * Refunds a group-buying order. The money goes back through Alipay (pay type 0) or WeChat (1
	 * for app, 3 for the JS account, each with its own credentials), and any paid points and coins
	 * go back to the cached buyer. Every money refund attempt leaves a refund record, state 1 when
	 * the gateway reports success and 0 otherwise.
	 */
	@Override
	public void refundMoneyAndPointAndCoin(Indent indent) {
		String refundNo = StringUtils.uniqueNo("pttk");
		// 支付宝支付
		if (indent.getPayType().intValue() == 0) {
			try {
				// A money refund is attempted only for a strictly positive pay amount. Alipay
				// records never carry a refund number.
				if (indent.getPayMoney() != null && indent.getPayMoney().compareTo(BigDecimal.ZERO) == 1) {
					Boolean flag = AlipayUtils.refund(indent.getIndentNum(), indent.getTradeNo(), indent.getPayMoney(),
							"拼团失败退款");
					if (flag) {
						// 插入退款记录
						insertRefundRecord(Long.valueOf(indent.getBuyerId()), indent.getPayMoney(), 1,
								indent.getIndentNum(), indent.getPayType(), "拼团失败退款", null);
					} else {
						insertRefundRecord(Long.valueOf(indent.getBuyerId()), indent.getPayMoney(), 0,
								indent.getIndentNum(), indent.getPayType(), "拼团失败退款", null);
					}
				}
			} catch (AlipayApiException e) {
				// A gateway exception is recorded as a failed refund (state 0) instead of being
				// thrown.
				insertRefundRecord(Long.valueOf(indent.getBuyerId()), indent.getPayMoney(), 0, indent.getIndentNum(),
						indent.getPayType(), "拼团失败退款", null);
				e.printStackTrace();
			}
		}
		// 微信支付退款
		if (indent.getPayType().intValue() == 1 || indent.getPayType().intValue() == 3) {
			// The generated "pttk" refund number is sent to WeChat but stored only on a successful
			// refund; failures store an empty number.
			if (indent.getPayMoney() != null && indent.getPayMoney().compareTo(BigDecimal.ZERO) == 1) {
				try {
					Boolean flag = false;
					// 微信公众号支付
					if (indent.getPayType().intValue() == 3) {

						flag = WeixinUtils.refund(Constant.WX_JS_APP_ID, Constant.WX_JS_MCHID, "wechat-cert",
								Constant.WX_JS_API_KEY, indent.getIndentNum(), "", refundNo, indent.getPayMoney(),
								Long.valueOf(indent.getBuyerId()));
					}
					// 微信手机支付
					else if (indent.getPayType().intValue() == 1) {
						flag = WeixinUtils.refund(Constant.WX_APP_ID, Constant.WX_MCHID, "app-cert",
								Constant.WX_API_KEY, indent.getIndentNum(), "", refundNo, indent.getPayMoney(),
								Long.valueOf(indent.getBuyerId()));
					}
					if (flag) {
						// 插入退款记录
						insertRefundRecord(Long.valueOf(indent.getBuyerId()), indent.getPayMoney(), 1,
								indent.getIndentNum(), indent.getPayType(), "拼团失败退款", refundNo);
					} else {
						insertRefundRecord(Long.valueOf(indent.getBuyerId()), indent.getPayMoney(), 0,
								indent.getIndentNum(), indent.getPayType(), "拼团失败退款", null);
					}
				} catch (Exception e) {
					insertRefundRecord(Long.valueOf(indent.getBuyerId()), indent.getPayMoney(), 0, indent.getIndentNum(),
							indent.getPayType(), "拼团失败退款", null);
					logger.error(e.getMessage(), e);
				}
			}

		}

		// Null point or coin amounts count as 0; intValue drops any fraction.
		int returnPoints = indent.getPayPoints() == null ? 0 : indent.getPayPoints().intValue();
		int returnCoin = indent.getPayCoin() == null ? 0 : indent.getPayCoin().intValue();
		CacheUser cacheUser = userService.getFromCache(Long.valueOf(indent.getBuyerId()));
		// 如果有积分或者代币需要退还
		if (returnPoints > 0 || returnCoin > 0) {
			cacheUser.setPoints(cacheUser.getPoints() + returnPoints);
			cacheUser.setCoin(cacheUser.getCoin() + returnCoin);
			userService.saveToCache(cacheUser);
		}

		// Only returned points get a history record, with status 1. nowPoints subtracts the refund
		// again to show the balance before it: 300 points plus a 200 refund gives a cache of 500
		// and nowPoints 300.
		if (returnPoints > 0) {
			PointsRecord pointsRecord = new PointsRecord();
			pointsRecord.setCreateTime(new Date());
			pointsRecord.setNowPoints(
					BigDecimal.valueOf(cacheUser.getPoints().doubleValue()).subtract(indent.getPayPoints()));
			pointsRecord.setPointsChange(indent.getPayPoints());
			pointsRecord.setReason("拼团失败返还");
			pointsRecord.setRemark("拼团失败返还");
			pointsRecord.setStatus(1);
			pointsRecord.setTotalPoints(new BigDecimal(cacheUser.getTotalWinning().doubleValue()));
			pointsRecord.setUserId(Long.valueOf(indent.getBuyerId()));
			pointsRecord.setOrderNum(indent.getIndentNum());
			pointsRecordDao.insertSelective(pointsRecord);
		}
	}

	/**
	 * Builds optional filters. A null or "-1" act type means no act-type filter, and a null status
	 * means no status filter.
	 */
	@Override
	public List<IndentVo> findListUpdate(String actType, String status) {
		Map<String, Object> param = new HashMap<>();
		if (actType != null && !"-1".equals(actType))
			param.put("actType", actType);
		if (status != null)
			param.put("status", status);
		List<IndentVo> list = indentDao.findListUpdate(param);
		return list;
	}

	/**
	 * Deducts one order's paid points from a participant's cached winning and converts them
	 * through CcsUtil using the user's phone. Users not in the cache are skipped.
	 */
	@Override
	public void syncCcsWinning(OrderDetailVo orderDetailVo) {
		CacheUser user = userService.getFromCache(Long.valueOf(orderDetailVo.getUserId()));
		if (user == null) {
			return;
		}
		// payPoints is parsed as an integer; text that is not a whole number throws, and
		// batchSyncCcsWinning catches that.
		Integer points = Integer.valueOf(orderDetailVo.getPayPoints());
		user.setWinning(user.getWinning() - points);
		// The cache is saved before the CcsUtil call, and that call's result is not checked here.
		userService.saveToCache(user);
		CcsUtil.convertWinning(user.getPhone(), points, orderDetailVo.getOrderNum());
	}

	@Override
	public void batchSyncCcsWinning(List<OrderDetailVo> orderDetailVos) {
		if (orderDetailVos == null) {
			return;
		}
		for (OrderDetailVo orderDetailVo : orderDetailVos) {
			try {
				syncCcsWinning(orderDetailVo);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}

	}

	@Override
	public IndentListVo findIndentListById(Long indentListId) {
		return indentListDao.findIndentListById(indentListId);
	}

	@Override
	public void updateIndentListStatus(Long indentId, int state, Long warehouseId) {
		indentListDao.updateStatus(indentId, state, warehouseId);
	}

	@Override
	public void updateIndentListStatus(Long indentId, int status) {
		indentListDao.updateStatusByIndentId(indentId, status);
	}

	@Override
	public Integer selectNoReceive(Long intdentId) {
		return indentListDao.findNoReceive(intdentId);
	}

	/**
	 * Lookup by order number that attaches line items as stored, with no property rewriting,
	 * warehouse grouping or VIP lookup. Returns null for an unknown number.
	 */
	@Override
	public IndentVo findByIndentNumAno(String orderNum) {
		Indent indent = indentDao.selectByIndentNum(orderNum);
		IndentVo vo = null;
		if (indent != null) {
			vo = new IndentVo();
			vo.setCreateTime(indent.getCreateTime());
			vo.setIndentId(indent.getIndentId());
			vo.setStatus(indent.getStatus());
			vo.setBuyerName(indent.getBuyerName());
			vo.setReceiveName(indent.getReceiveName());
			vo.setReceivePhone(indent.getReceivePhone());
			vo.setAddress(indent.getAddress());
			vo.setBuyerId(indent.getBuyerId());
			vo.setExpressMoney(indent.getExpressMoney());
			vo.setIndentNum(indent.getIndentNum());
			vo.setTotalMoney(indent.getTotalMoney());
			vo.setTotalPoints(indent.getTotalPoints());

			vo.setIndentLists(indentListDao.findListByIndentId(indent.getIndentId()));
			vo.setPayType(indent.getPayType());
			if (indent.getExpressNum() != null && indent.getExpressNum() != "") {
				vo.setExpressNum(indent.getExpressNum());
			} else {
				vo.setExpressNum("");
			}

		}

		return vo;
	}

	@Override
	public void insertRefundRecord(Long userId, BigDecimal payMoney, int state, String indentNum, int payType,
			String reason, String refundNo) {
		// A null refund number is stored as an empty string. state carries the caller's success
		// flag, while status always starts at 0.
		refundNo = refundNo == null ? "" : refundNo;
		RefundRecord refundRecord = new RefundRecord();
		refundRecord.setUserId(userId);
		refundRecord.setMoney(payMoney);
		refundRecord.setState(state);
		refundRecord.setIndentNum((indentNum));
		refundRecord.setCreateTime(new Date());
		refundRecord.setStatus(0);
		refundRecord.setPayType(payType);
		refundRecord.setReason(reason);
		refundRecord.setRefundNo(refundNo);

		refundRecordDao.save(refundRecord);
	}

	@Override
	@Transactional
	public void retrunsStockNum() {

		List<Map<String, Object>> list = indentDao.selectByDate(new Date(), 30);

		for (Map<String, Object> map : list) {
			// Rows are maps keyed by column name, so indent_id, goods_id and goods_num must be
			// present and numeric, or the parse throws.
			indentDao.updateStatusById(Long.valueOf(map.get("indent_id").toString()), 5);

			goodsDao.updateGoodsNum(Long.valueOf(map.get("goods_id").toString()),
					-Long.valueOf(map.get("goods_num").toString()));
		}
	}

	@Override
	public void updateActType(String orderNum, int payType) {
		Indent indent = new Indent();
		indent.setIndentNum(orderNum);
		indent.setPayType(payType);
		indentDao.updatePayType(indent);

	}

	@Override
	public void refundStockNum(Long indentId) {
		List<IndentListVo> findListByIndentId = indentListDao.findListByIndentId(indentId);
		// 回退库存
		for (IndentListVo indentListVo : findListByIndentId) {
			goodsDao.updateGoodsNum(indentListVo.getGoodsId(), -indentListVo.getGoodsNum());
		}

	}

	@Override
	@Transactional
	public void receive(Long indentId) {
		// 修改购物车相关状态
		updateIndentListStatus(indentId, 3);
		updateStatus(indentId, 3);
	}

	@Override
	@Transactional
	public void receive(Long indentId, Long warehouseId) {
		// 修改购物车相关状态
		updateIndentListStatus(indentId, 3, warehouseId);
		Integer count = selectNoReceive(indentId);
		if (count == 0) {
			updateStatus(indentId, 3);
		}
	}
}
