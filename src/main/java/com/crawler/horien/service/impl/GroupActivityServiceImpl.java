/*
 * Runs group-buy orders. A user can start a group or join an existing one, and each path builds an
 * Indent and its line item before writing the group rows that link the buyer to the group.
 * Starting a group writes a GroupResult and a starter GroupOrder, then calls
 * goodsDao.updateGoodsNum with the group size. Joining writes a GroupDetail and a joiner
 * GroupOrder against an existing GroupResult. Periodic methods update states, refund members of
 * ended groups and give back their points and coin, remove Redis keys of overdue groups, and drain
 * a Redis queue of refunds; the rest pass queries straight to the DAOs.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.GroupActivityDao;
import com.crawler.horien.dao.GroupDetailDao;
import com.crawler.horien.dao.GroupOrderDao;
import com.crawler.horien.dao.GroupResultDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.model.Goods;
import com.crawler.horien.model.GroupActivity;
import com.crawler.horien.model.GroupDetail;
import com.crawler.horien.model.GroupOrder;
import com.crawler.horien.model.GroupResult;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.service.GroupActivityService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.GroupActivityVo;
import com.crawler.horien.vo.GroupOrderVo;
import com.crawler.horien.vo.GroupShareVo;
import com.crawler.horien.vo.JoinUserVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.AlipayUtils;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.utils.WeixinUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import redis.clients.jedis.Jedis;

/**
 * Spring service; its only fields are the injected DAOs and services plus the logger, so it holds
 * no per-request state.
 */
@Service
public class GroupActivityServiceImpl implements GroupActivityService{
	@Resource
	private GroupActivityDao groupActivityDao;
	@Resource
	private GroupOrderDao groupOrderDao;
	@Resource
	private IndentDao indentDao;
	@Resource
	private IndentListDao indentListDao;
	@Resource
	private AddressDao addressDao;
	@Resource
	private CoinScaleDao coinScaleDao;
	@Resource
	private GroupResultDao groupResultDao;
	@Resource
	private GroupDetailDao groupDetailDao;
	@Resource
	private GoodsDao goodsDao;
	/**
	 * Used only by the two refund methods, to record each refund attempt and to process queued
	 * refunds.
	 */
	@Resource
	private IndentService indentService;
    @Resource
    private PointsRecordDao pointsRecordDao;
    /**
     * Supplies the cached user (city, points, coin, names) when orders are built, and is written
     * back when points and coin are returned.
     */
    @Autowired
    private UserService userService;
    Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Pass-through: the filter map goes to the DAO query unchanged.
	 */
	@Override
	public List<GroupActivityVo> findList(Map<String, Object> map) {
		return groupActivityDao.findList(map);
	}
	@Override
	public GroupActivityVo fingById(String id, Long userId) {
		return groupActivityDao.findById(id, userId);
	}
	/**
	 * Starts a new group for userId and returns the generated order number. It validates first: no
	 * group already started by this user, the goods sold in the user's city, and enough stock for
	 * the whole group. It then prices the order, checks the address, and inserts Indent,
	 * IndentList, GroupResult and GroupOrder in that order before adjusting goods stock.
	 */
	@Override
	@Transactional
	public String createOrder(GroupActivityVo vo, OrderDto dto, Long userId, HttpServletRequest request) {

		CacheUser user = userService.getFromCache(userId);

		// A user may have only one started group that findByStartUser still returns; any hit
		// rejects the request.
		GroupOrder gorder = groupOrderDao.findByStartUser(userId);
		if(gorder!=null) {
			throw new SimpleException("有正在发起的拼团");
		}
		GoodsVo goods = goodsDao.findByUserCity(user.getCity(), vo.getGoodsId());
		if(goods == null) {
			throw new SimpleException("在当前地区不能购买该商品！");
		}
		// Stock must cover needPerson, the full group, not just this buyer's goodsNum; when it
		// does not, the activity is set to state 2 before the rejection is thrown.
		if(goods.getStockNum()<vo.getNeedPerson()) {
			GroupActivity groupActivity = new GroupActivity();
			groupActivity.setGroupActivityId(vo.getGroupActivityId());
			groupActivity.setState(2);
			groupActivityDao.updateByPrimaryKeySelective(groupActivity );
			throw new SimpleException("库存不足，请到别处逛逛！");
		}
		// One timestamp is shared by the Indent, the line item and the GroupOrder; the GroupResult
		// times call new Date() separately.
		Date date = new Date();
		BigDecimal zero = BigDecimal.ZERO;
		// The same number becomes the Indent number, the GroupResult group number and the
		// GroupOrder order number, which is how later lookups and refunds connect them.
		String orderNo = StringUtils.uniqueNo("pingtuan");
		Indent indent = new Indent();
		indent.setBuyerRemark(dto.getRecord()==null ? "" : dto.getRecord());
		indent.setIndentNum(orderNo);
		indent.setCreateTime(date);
		indent.setUpdateTime(date);
		indent.setBuyerId(String.valueOf(userId));
		indent.setBuyerName(user.getNickName());
		indent.setBuyerPhone(user.getLoginName());
		// Price arrives as a string and is parsed through double; e.g. groupPrice "9.9" with
		// goodsNum 2 gives totalMoney 19.8. Total points come from groupScore the same way.
		indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getGroupPrice())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
		indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getGroupScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
		indent.setPayPoints(indent.getTotalPoints());
		// payPoints already equals totalPoints before this check, so asking to use points only
		// adds a balance test. With 50 points against a total of 80 the order is rejected; with 80
		// or more, payPoints stays 80. intValue truncates a fractional total, so 79.5 compares as
		// 79.
		if(!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
			if(user.getPoints() < indent.getTotalPoints().intValue()) {
				throw new SimpleException("可支付积分不足");
				
			}else if(user.getPoints()>=indent.getTotalPoints().intValue()) {
				indent.setPayPoints(indent.getTotalPoints());
			}
			
		}
		indent.setPayCoin(zero);
		indent.setPayMoney(indent.getTotalMoney());
		// Coin is applied only when requested and the cached balance is nonzero. scale is money
		// per coin from CoinScale row 1; e.g. money 1 and coin 100 give scale 0.01, so 500 coins
		// are worth subMoney 5.
		if(!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin()!=0) {
			CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
			BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
			BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
			BigDecimal subMoney = scale.multiply(userCoin);
			// If the coins cover the whole total, no money is charged and only the coins needed
			// are spent: a total of 3 at scale 0.01 gives payMoney 0 and payCoin 300.00. Otherwise
			// every coin is spent: 12 minus 5 gives payMoney 7.00 and payCoin 500.
			if(indent.getTotalMoney().compareTo(subMoney)<=0) {
				indent.setPayMoney(BigDecimal.ZERO);
				indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
			}else {
				indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
				indent.setPayCoin(subMoney.divide(scale, MathContext.DECIMAL128));
			}	 
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("发起拼团商品：").append(vo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
		indent.setDetail(builder.toString());
		indent.setPayType(dto.getPayType());
		indent.setActType(IndentType.PING.getIndex());
		// A single line item carries the unit group price and score; the totals live on the
		// Indent.
		List<IndentList> indentlist = new ArrayList<IndentList>();
		IndentList indentL = new IndentList();
		indentL.setCreateTime(date);
		indentL.setGoodsId(vo.getGoodsId());
		indentL.setGoodsPhoto(vo.getIndexPhoto());
		indentL.setGoodsName(vo.getGoodsName());
		indentL.setGoodsNum(dto.getGoodsNum());
		indentL.setSaleMoney(zero);
		indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getGroupPrice())));
		indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getGroupScore())));
		indentlist.add(indentL);
		Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
		// The address must exist and belong to the buyer. This check runs before any insert, so a
		// bad address leaves nothing written.
		if(address == null || !address.getUserId().equals(user.getUserId())) {
			throw new SimpleException("收货地址有误");
		}
		indent.setReceiveName(address.getReceiveName());
		indent.setReceivePhone(address.getPhone());
		indent.setAddressId(address.getAddressId());
		// The stored address joins province, city, country and detail with no separators.
		indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
		indent.setExpressMoney(zero);
		// The Indent is inserted first, and the loop below reads indent.getIndentId() after the
		// insert, so the line items take the generated parent id.
		indentDao.insertSelective(indent);
		for(IndentList i : indentlist) {
			i.setIndentId(indent.getIndentId());
		}
		indentListDao.insertList(indentlist);

		// The group itself: the starter counts as its first member, and it closes 24 hours after
		// creation.
		GroupResult result = new GroupResult();
		result.setGroupNumber(indent.getIndentNum());
		result.setGroupActivityId(vo.getGroupActivityId());
		result.setUserId(userId);
		result.setCurrentPerson(1);
		result.setCreateTime(new Date());
		result.setBeginTime(new Date());
		result.setNeedPerson(vo.getNeedPerson());
		result.setEndTime(DateUtils.afterByHours(new Date(), 24));
		result.setState(3);
		
		groupResultDao.insertSelective(result);
		
		// The starter's order row (isStart 1) links to the group through the result id read after
		// the GroupResult insert.
		GroupOrder order = new GroupOrder();
		order.setCreateTime(date);
		order.setOrderNumber(orderNo);
		order.setGroupActivityId(vo.getGroupActivityId());
		order.setState(3);
		order.setIsStart(1);
		order.setGroupResultId(result.getGroupResultId());
		order.setAddressId(address.getAddressId().intValue());
		order.setUserId(userId);
		groupOrderDao.insertSelective(order);

		// Called with needPerson, the full group size; groupFailToRefund later calls it with the
		// negated size for an ended group.
		goodsDao.updateGoodsNum(vo.getGoodsId(), vo.getNeedPerson());
		
		return indent.getIndentNum();
	}
	@Override
	public List<GroupOrderVo> findStartOrderList(Map<String, Object> map) {
		return groupOrderDao.findStartOrderList(map);
	}
	@Override
	public GroupOrder findOrderById(Long id) {
		// The Long id is narrowed with intValue, so ids beyond the int range wrap.
		return groupOrderDao.selectByPrimaryKey(id.intValue());
	}
	@Override
	public void updateOrderStateByNo(String orderNumber, int i) {
		groupOrderDao.updateStateByOrderNum(orderNumber, i);
	}
	@Override
	public GroupShareVo findShareVoByOrderNo(String orderNo) {
		return groupResultDao.findShareVoByOrderNo(orderNo);
	}
	@Override
	public List<JoinUserVo> findJoinUserList(Integer groupResultId) {
		return groupDetailDao.findJoinUserList(groupResultId);
	}
	@Override
	public OrderDetailVo findOrderDetailById(String id) {
		return groupOrderDao.findOrderDetailById(id);
	}
	/**
	 * Three bulk updates in one transaction; the last receives the current time as its cutoff.
	 */
	@Override
	@Transactional
	public void updateStateByTime() {
		logger.info("拼团一分钟刷一次！");
		groupActivityDao.updateBeginState();
		groupActivityDao.updateAfterState();
		groupResultDao.updateFailState(new Date());
	}

	/**
	 * Adds the user to the existing group in vo and returns the new order number. Pricing, points,
	 * coin and address checks match createOrder step for step. Unlike createOrder, it neither
	 * checks nor changes stock, and it writes a GroupDetail instead of a GroupResult.
	 */
	@Override
	@Transactional
	public String createToJoinOrder(GroupShareVo vo, OrderDto dto, CacheUser user, HttpServletRequest request) {

		// Any existing GroupDetail for this user in this group rejects a second join.
		Integer hasJoin = groupDetailDao.findUserJoinExits(vo.getGroupResultId(),user.getUserId());
		if(hasJoin>0) {
			throw new SimpleException("已参与过这个拼团");
		}
		Date date = new Date();
		BigDecimal zero = BigDecimal.ZERO;
		String orderNo = StringUtils.uniqueNo("pingtuan");
		Indent indent = new Indent();
		indent.setIndentNum(orderNo);
		indent.setCreateTime(date);
		indent.setUpdateTime(date);
		indent.setBuyerId(user.getUserId() + "");
		indent.setBuyerName(user.getNickName());
		indent.setBuyerPhone(user.getLoginName());
		indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getGroupPrice())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
		indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getGroupScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
		indent.setPayPoints(indent.getTotalPoints());
		if(!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
			if(user.getPoints() < indent.getTotalPoints().intValue()) {
				throw new SimpleException("可支付积分不足");
			}else if(user.getPoints()>=indent.getTotalPoints().intValue()) {
				indent.setPayPoints(indent.getTotalPoints());
			}
		}
		indent.setPayCoin(zero);
		indent.setPayMoney(indent.getTotalMoney());
		if(!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin()!=0) {
			CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
			BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
			BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
			BigDecimal subMoney = scale.multiply(userCoin);
			if(indent.getTotalMoney().compareTo(subMoney)<=0) {
				indent.setPayMoney(BigDecimal.ZERO);
				indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
			}else {
				indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
				indent.setPayCoin(subMoney.divide(scale, MathContext.DECIMAL128));
			}	 
		}
		StringBuilder builder = new StringBuilder();
		builder.append("参与拼团商品：").append(vo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
		indent.setPayType(dto.getPayType());
		indent.setDetail(builder.toString().substring(0, builder.length()));
		indent.setActType(IndentType.PING.getIndex());
		List<IndentList> indentlist = new ArrayList<IndentList>();
		IndentList indentL = new IndentList();
		indentL.setCreateTime(date);
		indentL.setGoodsId(0L);
		indentL.setGoodsPhoto(vo.getIndexPhoto());
		indentL.setGoodsName(vo.getGoodsName());
		indentL.setGoodsNum(dto.getGoodsNum());
		indentL.setSaleMoney(zero);
		indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getGroupPrice())));
		indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getGroupScore())));
		indentlist.add(indentL);
		Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
		if(address == null || !address.getUserId().equals(user.getUserId())) {
			throw new SimpleException("收货地址有误");
		}
		indent.setReceiveName(address.getReceiveName());
		indent.setReceivePhone(address.getPhone());
		indent.setAddressId(address.getAddressId());
		indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
		indent.setExpressMoney(zero);
		// As in createOrder, the Indent insert comes first so the line items can take its
		// generated id.
		indentDao.insertSelective(indent);
		for(IndentList i : indentlist) {
			i.setIndentId(indent.getIndentId());
		}
		indentListDao.insertList(indentlist);

		GroupDetail groupDetail = new GroupDetail();
		groupDetail.setGroupResultId(vo.getGroupResultId());
		groupDetail.setUserId(user.getUserId());
		groupDetail.setCreateTime(date);
		// The GroupDetail records what was charged: payPoints truncated to an int, and payMoney as
		// its string form, e.g. "7.00".
		groupDetail.setCostScore(indent.getPayPoints().intValue());
		groupDetail.setCostMoney(indent.getPayMoney() + "");
		groupDetail.setGroupActivityId(vo.getGroupActivityId());
		groupDetail.setState(3);
		groupDetail.setOrderNum(orderNo);
		groupDetailDao.insertSelective(groupDetail);
		// The joiner's order row (isStart 0) points at the existing group rather than a new one.
		GroupOrder order = new GroupOrder();
		order.setCreateTime(date);
		order.setOrderNumber(orderNo);
		order.setGroupActivityId(vo.getGroupActivityId());
		order.setState(3);
		order.setIsStart(0);
		order.setGroupResultId(vo.getGroupResultId());
		order.setAddressId(address.getAddressId().intValue());
		order.setUserId(user.getUserId());
		groupOrderDao.insertSelective(order);
		return indent.getIndentNum();
	}
	@Override
	public GroupOrder findByOrderNum(String indentNum) {
		return groupOrderDao.findByOrderNum(indentNum);
	}
	@Override
	public List<GroupOrderVo> findJoinOrderList(Map<String, Object> map) {
		return groupOrderDao.findJoinOrderList(map);
	}
	@Override
	public List<Map<String, Object>> findUserByActivityId(Integer groupActivityId) {
		return groupActivityDao.findUserByActivityId(groupActivityId);
	}
	@Override
	public GroupResult findGroupResultState(String orderNo) {
		return groupResultDao.findGroupResultState(orderNo);
	}
	/**
	 * Refunds every row returned for groups whose end time has passed, then adjusts stock and
	 * updates the group and its orders. Rows are grouped by groupResultId so the per-group updates
	 * run once per group, using the first row's goods id, needPerson and group id.
	 */
	@Override
	@Transactional
	public void groupFailToRefund() {
		List<GroupResult> list = groupResultDao.selectAllEndAfter(new Date());
		// Maps groupResultId to its rows; e.g. rows for groups 5, 5 and 7 give {5:[a,b], 7:[c]}.
		Map<Integer,List<GroupResult>> map = new HashMap<Integer,List<GroupResult>>();
		if(list.size()>0){
			for(GroupResult groupResult : list) {
				Integer key = groupResult.getGroupResultId();
				if(map.containsKey(key)) {
					List<GroupResult> groupResults = map.get(key);
					groupResults.add(groupResult);
					map.put(key, groupResults);
				}else {
					List<GroupResult> groupResults = new ArrayList<>();
					groupResults.add(groupResult);
					map.put(key, groupResults);
				}
			}
			for(Map.Entry<Integer, List<GroupResult>> entry : map.entrySet()) {
				List<GroupResult> groupResultList = entry.getValue();
				for(GroupResult result : groupResultList) {
					// A new refund number per row; only the WeChat Pay path sends it and stores it
					// on success.
					String refundNo = StringUtils.uniqueNo("pttk");
					// payType 0 goes to Alipay, and 1 and 3 go to WeChat Pay; other types get no
					// money refund but still get their points and coin back below. Only a payMoney
					// above zero triggers a money refund.
					if(result.getPayType()==0) {
						try {
							if(result.getPayMoney()!=null && result.getPayMoney().compareTo(BigDecimal.ZERO)==1) {
								// Success and failure both write a refund record, with status 1 or
								// 0. An Alipay exception is also recorded as 0, and processing
								// moves on to the next row.
								Boolean flag = AlipayUtils.refund(result.getGroupNumber(), result.getTradeNo(), result.getPayMoney(), "拼团失败退款");
								if(flag) {
									indentService.insertRefundRecord(result.getUserId(), result.getPayMoney(), 1, result.getGroupNumber(), result.getPayType(), "拼团失败退款", null);
								}else {
									indentService.insertRefundRecord(result.getUserId(), result.getPayMoney(), 0, result.getGroupNumber(), result.getPayType(), "拼团失败退款", null);
								}
							}
						} catch (AlipayApiException e) {
							indentService.insertRefundRecord(result.getUserId(), result.getPayMoney(), 0, result.getGroupNumber(), result.getPayType(), "拼团失败退款", null);
							e.printStackTrace();
						}
					}
					if(result.getPayType()==1 || result.getPayType()==3) {
						if(result.getPayMoney()!=null && result.getPayMoney().compareTo(BigDecimal.ZERO)==1) {
							Boolean flag = false;
							try {
								// Type 3 uses the JS-API app id, merchant and key with
								// "wechat-cert"; type 1 uses the app credentials with "app-cert".
								// Any exception is caught and recorded as a failed refund.
								if(result.getPayType()==3) {
									flag = WeixinUtils.refund(Constant.WX_JS_APP_ID, Constant.WX_JS_MCHID, "wechat-cert",
											Constant.WX_JS_API_KEY,  result.getGroupNumber(), "", refundNo,
											result.getPayMoney(), result.getUserId());
								}else if(result.getPayType()==1) {
									flag = WeixinUtils.refund(Constant.WX_APP_ID, Constant.WX_MCHID, "app-cert",
											Constant.WX_API_KEY, result.getGroupNumber(), "", refundNo,
											result.getPayMoney(), result.getUserId());
								}
								if(flag) {
									indentService.insertRefundRecord(result.getUserId(), result.getPayMoney(), 1, result.getGroupNumber(), result.getPayType(), "拼团失败退款", refundNo);
								}else {
									indentService.insertRefundRecord(result.getUserId(), result.getPayMoney(), 0, result.getGroupNumber(), result.getPayType(), "拼团失败退款", null);
								}
							} catch (Exception e) {
								indentService.insertRefundRecord(result.getUserId(), result.getPayMoney(), 0, result.getGroupNumber(), result.getPayType(), "拼团失败退款", null);
								e.printStackTrace();
							}
						}
					}
					// Points and coin spent are returned to the cached user, with null counting as
					// 0; the cache is saved only when something is returned.
					int returnPoints = result.getPayPoints()!=null?result.getPayPoints():0;
					int returnCoin = result.getPayCoin()!=null?result.getPayCoin():0;
					CacheUser cacheUser = userService.getFromCache(result.getUserId());
					if(returnPoints>0 || returnCoin>0) {
						cacheUser.setPoints(cacheUser.getPoints() + returnPoints);
						cacheUser.setCoin(cacheUser.getCoin() + returnCoin);
						userService.saveToCache(cacheUser);
					}	
					if (returnPoints > 0) {
						PointsRecord pointsRecord = new PointsRecord();
						pointsRecord.setCreateTime(new Date());
						// nowPoints is the cached balance after the return minus payPoints, which
						// is the balance before this return; e.g. 120 after returning 20 records
						// 100.
						pointsRecord.setNowPoints(BigDecimal.valueOf(cacheUser.getPoints()).subtract(BigDecimal.valueOf(result.getPayPoints())));
						pointsRecord.setPointsChange(BigDecimal.valueOf(returnPoints));
						pointsRecord.setReason("拼团失败返还");
						pointsRecord.setRemark("拼团失败返还");
						pointsRecord.setStatus(1);
						// totalPoints records the user's totalWinning, not the points balance.
						pointsRecord.setTotalPoints(new BigDecimal(cacheUser.getTotalWinning()));
						pointsRecord.setUserId(result.getUserId());
						pointsRecord.setOrderNum(result.getGroupNumber());
						// The photo is set only when the row has a goods id that still resolves to
						// goods.
						if(result.getGoodsId()!=null) {
							Goods goods = goodsDao.selectByPrimaryKey(result.getGoodsId());
							if(goods!=null){
								pointsRecord.setPhoto(goods.getGoodsPhoto());
							}
						}
						pointsRecordDao.insertSelective(pointsRecord);
					}
				}
				// Runs once per group, after all its members are handled; passing -needPerson is
				// the opposite sign of createOrder's call for the same group. The two updates
				// below also key on the first row's group id.
				goodsDao.updateGoodsNum(groupResultList.get(0).getGoodsId(),-groupResultList.get(0).getNeedPerson());
				groupResultDao.updateEndAfter(groupResultList.get(0).getGroupResultId());
				groupOrderDao.updateStateAfterEnd(groupResultList.get(0).getGroupResultId());
			}
		}
	}
	/**
	 * Deletes Redis keys under APP_ID + ":groupResult:" whose suffix matches the id of an overdue
	 * group. The connection is closed in finally even if the lookup or a delete throws.
	 */
	@Override
	public void deleteOverdueGroup() {
		Jedis jedis = null;
	    try {
	        jedis = RedisManager.getJedis();
	        List<GroupResult> list = groupResultDao.findOverdueGroup();
	        String prefixKey = Constant.APP_ID + ":groupResult:";
	        Set<String> seckillKeys = jedis.keys(prefixKey + "*");
	        // Nothing is deleted unless both the overdue list and the matching key set are
	        // non-empty.
	        if (list.size() > 0 && seckillKeys.size() > 0) {
	            for (String key : seckillKeys) {
	                // The suffix after the prefix must parse as an integer; a non-numeric suffix
	                // makes Integer.valueOf throw and ends the sweep.
	                String id = key.substring(prefixKey.length());
	                for(GroupResult groupResult : list) {
	                	// Linear match against the overdue list; break stops once the key is
	                	// deleted.
	                	if (Integer.valueOf(id).equals(groupResult.getGroupResultId())) {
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
	/**
	 * Drains the Redis list "indentRefundList", where each entry is a JSON Indent, passing each
	 * one to indentService.refundMoneyAndPointAndCoin. synchronized stops two calls on this
	 * instance from draining the list at the same time.
	 */
	@Override
    public synchronized void indentGroupRefund() {
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            Indent indent;
            String indentRedis = jedis.lpop("indentRefundList");
            // Entries that fail to parse or refund are collected and pushed back only after the
            // list is empty. Pushing one back inside the loop would let lpop return it again, and
            // a lasting failure would keep the loop from ending.
            List<String> failedList = new ArrayList<String>();
            while (indentRedis != null) {
            	logger.error("退款详情：+++++++++++++++++++++++++++++++++++++++++++++++++++++++" + indentRedis);
            	try {
            		indent = JSON.parseObject(indentRedis,Indent.class);
            		indentService.refundMoneyAndPointAndCoin(indent);
            	} catch (Exception e) {
            		logger.error("退款失败：" + indentRedis, e);
            		failedList.add(indentRedis);
            	}
            	// Popping at the end of each pass means an exception on one entry still moves on
            	// to the next.
            	indentRedis = jedis.lpop("indentRefundList");
            }
            // Failed entries go to the tail with rpush and are tried again on the next call.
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
