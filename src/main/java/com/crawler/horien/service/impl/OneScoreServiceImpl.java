/*
 * Sells numbered shares of a draw issue for points, and draws a winning number once the issue's
 * shares are sold out. buy validates the request, then writes the game order, a points-only indent
 * with one item line, a join record and a points record, all keyed by one order number, and
 * updates the cached user. The numbers already sold per issue are kept as a comma-separated string
 * in Redis, with a database query as fallback. On sell-out the draw happens at once or is deferred
 * to updateStateByTimeAno. Both paths flag the winning order, close the issue, open the next issue
 * and clear the caches.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dao.OneScoreDao;
import com.crawler.horien.dao.OneScoreIssueDao;
import com.crawler.horien.dao.OneScoreOrderDao;
import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.JoinRecord;
import com.crawler.horien.model.OneScoreIssue;
import com.crawler.horien.model.OneScoreOrder;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.service.OneScoreService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.util.OneScoreUtil;
import com.crawler.horien.vo.LuckyUser;
import com.crawler.horien.vo.OneScoreOrderVo;
import com.crawler.horien.vo.OneScoreVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OneScoreServiceImpl implements OneScoreService {

	@Resource
	private OneScoreDao oneScoreDao;
	@Resource
	private OneScoreOrderDao oneScoreOrderDao;
	@Resource
	private IndentDao indentDao;
	@Resource
	private AddressDao addressDao;
	@Resource
	private IndentListDao indentListDao;
	@Resource
	private OneScoreIssueDao issueDao;
	@Resource
	private JoinRecordDao joinRecordDao;
	@Resource
	private PointsRecordDao pointsRecordDao;
	@Resource
	private GoodsDao goodsDao;
	@Autowired
	private UserService userService;
	
	@Override
	public List<OneScoreVo> findList(Map<String, Object> params) {
		return oneScoreDao.findList(params);
	}

	@Override
	public OneScoreVo findByIssueId(Integer oneScoreIssueId) {
		return oneScoreDao.findByIssueId(oneScoreIssueId);
	}

	/**
	 * Validation runs first and throws SimpleException before anything is written. The write order
	 * matters later on: the order and indent share orderNo, and the draw finds the winning indent
	 * through that number.
	 */
	@Override
	@Transactional
	public Map<String, Object> buy(OneScoreVo oneScoreVo, OrderDto dto, HttpServletRequest request) {
		//1.可支付积分不足 2.期数购买完了
		Long userId = UcManager.getLongUserId();
		CacheUser user = userService.getFromCache(userId);
		// Quantity is checked before the points check multiplies by it, so a null or zero quantity
		// never reaches that arithmetic.
		if (dto.getGoodsNum() == null || dto.getGoodsNum() <= 0) {
			throw new SimpleException("购买数量有误");
		}
		if (oneScoreVo.getPayScore() * dto.getGoodsNum() > user.getPoints()) {
			throw new SimpleException("可支付积分不足");
		}
		// Rejects an issue whose join count has already reached its total share count.
		if (oneScoreVo.getJoinPerson() >= oneScoreVo.getTotalPerson()) {
			throw new SimpleException("本期已被抢光");
		}
		// The address must exist and belong to the logged-in user. Long.parseLong throws
		// NumberFormatException on a non-numeric id.
		Address address=addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
		if(address==null || !address.getUserId().equals(userId)){
			throw new SimpleException("收货地址有误");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Redis key holding every number already sold for this issue, used so new numbers can be
		// chosen against them.
		String hasBuyKey = "ONE:SCORE:LUCKYNUM:ISSUE:" + oneScoreVo.getOneScoreIssueId() + ":list";
		String hasBuy = RedisManager.get(hasBuyKey);
		if (hasBuy == null || "".equals(hasBuy)) {
			// A null or empty cached value falls back to the database list of sold numbers for the
			// issue.
			hasBuy = oneScoreOrderDao.selectAllLuckyNum(oneScoreVo.getOneScoreIssueId()); 
		}
		//获取摇奖号
		String lottery = OneScoreUtil.getLotteryNum(hasBuy, oneScoreVo.getTotalPerson(), dto.getGoodsNum().intValue());
		// Appends this order's numbers to the sold list. For example, "3,7" plus "12" becomes
		// "3,7,12", and an empty list becomes just "12".
		hasBuy = (StringUtils.isNullOrEmpty(hasBuy) ? "" : hasBuy + ",") + lottery;	
		// The same order number is used on the game order, the indent and the points record,
		// linking all three.
		String orderNo = "yjfg" + StringUtils.uniqueId();
		Date date = new Date();
		OneScoreOrder oneScoreOrder = new OneScoreOrder();
		oneScoreOrder.setOrderNumber(orderNo);
		oneScoreOrder.setOneScoreId(oneScoreVo.getOneScoreId());
		oneScoreOrder.setIssueNumber(oneScoreVo.getIssueNumber());
		oneScoreOrder.setUserId(user.getUserId());
		oneScoreOrder.setAddressId(Integer.parseInt(dto.getAddressId()));
		oneScoreOrder.setCreateTime(date);
		oneScoreOrder.setBuyNumber(lottery);
		oneScoreOrder.setNum(dto.getGoodsNum());
		oneScoreOrder.setOneScoreIssueId(oneScoreVo.getOneScoreIssueId());
		// The winning order later changes from this state 4 to state 0 when the draw selects it.
		oneScoreOrder.setState(4);
		oneScoreOrderDao.insertSelective(oneScoreOrder);
		
		Indent indent = new Indent();
		indent.setIndentNum(orderNo);
		indent.setCreateTime(date);
		indent.setUpdateTime(date);
		indent.setPayTime(date);
		indent.setBuyerId(user.getUserId()+"");
		indent.setBuyerName(user.getNickName());
		indent.setBuyerPhone(user.getLoginName());		
		
		// The indent is paid entirely in points, so total, pay, sale and express money are all
		// zero.
		BigDecimal money = BigDecimal.ZERO;
		indent.setTotalMoney(money);
		// Points due equal the per-share score times the quantity, e.g. 10 × 3 = 30.
		BigDecimal payPoints = BigDecimal.valueOf(oneScoreVo.getPayScore().intValue());
		payPoints = payPoints.multiply(BigDecimal.valueOf(dto.getGoodsNum().longValue()));
		indent.setTotalPoints(payPoints);
		indent.setPayMoney(indent.getTotalMoney());
		indent.setPayPoints(indent.getTotalPoints());
		StringBuilder str=new StringBuilder();
	    indent.setPayType(dto.getPayType());
		str.append("一积分购商品：").append(oneScoreVo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
		indent.setDetail(str.toString());
		indent.setActType(IndentType.ONE_SCORE.getIndex());
		List<IndentList> indentlist=new ArrayList<IndentList>();
		IndentList indentL = new IndentList();		
		indentL.setCreateTime(date);
		indentL.setGoodsId(oneScoreVo.getGoodsId().longValue());
		indentL.setGoodsPhoto(oneScoreVo.getIndexPhoto());
		indentL.setGoodsName(oneScoreVo.getGoodsName());
		indentL.setGoodsNum(dto.getGoodsNum());
		indentL.setSaleMoney(money);
		indentL.setMoney(indent.getPayMoney());
		indentL.setPoints(indent.getPayPoints());
		indentlist.add(indentL);
		indent.setReceiveName(address.getReceiveName());
		indent.setReceivePhone(address.getPhone());
		indent.setAddressId(address.getAddressId());
		indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
		indent.setExpressMoney(money);
		indent.setStatus(1);
		// The indent is inserted before the item lines because each line takes the indent id read
		// back from the indent after insertion.
		indentDao.insertSelective(indent);
		for(IndentList i:indentlist){
			i.setIndentId(indent.getIndentId());
		}
		indentListDao.insertList(indentlist);	
		//删除可支付、累计可支付积分、消耗掉的积分
		CcsUtil.convertWinning(user.getLoginName(), indent.getPayPoints().intValue(), orderNo);
		user.setWinning(user.getWinning() - indent.getPayPoints().intValue());
		user.setPoints(user.getPoints() - indent.getPayPoints().intValue());		
		userService.saveToCache(user);
		//插入参与记录
		JoinRecord jrecord = new JoinRecord();
		jrecord.setUserId(user.getUserId());
		jrecord.setJoinId(oneScoreVo.getOneScoreIssueId().longValue());
		jrecord.setJoinType(IndentType.ONE_SCORE.getIndex());
		jrecord.setNickName(user.getNickName());
		jrecord.setPortrait(user.getPortrait());
		jrecord.setBuyNum(dto.getGoodsNum());
		jrecord.setCreateTime(new Date());
		joinRecordDao.insertSelective(jrecord);
		//积分记录
		PointsRecord pointsRecord = new PointsRecord();
		pointsRecord.setReason(indent.getDetail());
		pointsRecord.setCreateTime(date);
		pointsRecord.setUserId(user.getUserId());
		pointsRecord.setPointsChange(indent.getPayPoints());
		// The total recorded is the user's cumulative winning value taken from the cache.
		BigDecimal priceRecord=new BigDecimal(user.getTotalWinning().doubleValue());
		pointsRecord.setTotalPoints(priceRecord);
		// Adding the paid points back to the reduced balance gives the balance before this
		// purchase. For example, 100 points less a 30-point purchase leaves 70, and 70 + 30
		// records 100.
		pointsRecord.setNowPoints(indent.getPayPoints().add(BigDecimal.valueOf(user.getPoints().doubleValue())));
		pointsRecord.setStatus(0);
		pointsRecord.setRemark(Constant.ONESCORE_NAME);
		pointsRecord.setOrderNum(indent.getIndentNum());
		pointsRecordDao.insertSelective(pointsRecord);
		// The issue counts as sold out when earlier joins plus this quantity reach the total. For
		// example, 100 total with 97 joined and 3 bought gives 100 ≤ 100.
		if(oneScoreVo.getTotalPerson()<=oneScoreVo.getJoinPerson()+dto.getGoodsNum()){
			// A null, empty or "0" delay means the draw runs immediately inside this purchase.
			if(oneScoreVo.getDelay()==null||"".equals(oneScoreVo.getDelay())||oneScoreVo.getDelay().equals("0")){
				// The drawn number is matched to the order that holds it, and that order and its
				// indent are updated.
				String luckyNum = OneScoreUtil.open(oneScoreVo.getOneScoreIssueId().intValue(), oneScoreVo.getTotalPerson().intValue());
				oneScoreOrder=oneScoreOrderDao.selectFromLuckyNum(oneScoreVo.getOneScoreIssueId(),luckyNum);
				oneScoreOrder.setState(0);
				oneScoreOrderDao.updateByPrimaryKeySelective(oneScoreOrder);
				indentDao.updateStatusByIndentNum(oneScoreOrder.getOrderNumber(), 1);
				OneScoreIssue oneScoreIssue = new OneScoreIssue();
				oneScoreIssue.setOneScoreIssueId(oneScoreVo.getOneScoreIssueId());
				oneScoreIssue.setLuckNumber(luckyNum);
				oneScoreIssue.setUpdateTime(date);
				oneScoreIssue.setState(1);
				oneScoreIssue.setUserId(oneScoreOrder.getUserId());
				oneScoreIssue.setLuckyOrder(oneScoreOrder.getOneScoreOrderId()+"");
				// Closes the issue in state 1 with the lucky number, the winner's user id and the
				// winning order id.
				issueDao.updateByPrimaryKeySelective(oneScoreIssue);
				// A next issue is created only while issues remain. For example, with 5 total
				// issues, issue 4 creates issue 5 and issue 5 creates none.
				if(oneScoreVo.getTotalIssue() > oneScoreVo.getIssueNumber()){
					OneScoreIssue newOne = new OneScoreIssue();
					newOne.setOneScoreId(oneScoreVo.getOneScoreId());
					newOne.setIssueNumber(oneScoreVo.getIssueNumber()+1);
					newOne.setState(0);
					newOne.setCreateTime(date);
					issueDao.insertSelective(newOne);
				}
				//清除redis
				 RedisManager.remove(hasBuyKey);
				 OneScoreUtil.clearCache(oneScoreVo.getOneScoreIssueId().intValue());
			}else{
				//延迟开奖，由定时任务开奖
				OneScoreIssue oneScoreIssue = new OneScoreIssue();
				oneScoreIssue.setOneScoreIssueId(oneScoreVo.getOneScoreIssueId());
				oneScoreIssue.setUpdateTime(date);
				oneScoreIssue.setDelayTime(date);
				oneScoreIssue.setState(2);
				issueDao.updateByPrimaryKeySelective(oneScoreIssue);
			}
		}		
		RedisManager.set(hasBuyKey, hasBuy);
		// The caller receives the numbers assigned to this order and its order number.
		map.put("lottery", lottery);
		map.put("orderNo", orderNo);
		return map;
	}

	@Override
	public LuckyUser findLuckyUser(Integer oneScoreId, Integer number,
			Integer jiashuju) {
		return issueDao.findLuckyUser(oneScoreId, number, jiashuju);
	}

	@Override
	public OneScoreIssue selectNewIsseId(Integer oneScoreId) {
		return issueDao.selectNewIsseId(oneScoreId);
	}

	@Override
	public List<OneScoreOrderVo> findRecordList(Map<String, Object> params) {
		// The DAO method is findLRecordList. findRecords builds its filter map and reuses this
		// same query.
		return oneScoreOrderDao.findLRecordList(params);
	}

	@Override
	public List<OneScoreOrderVo> findRecords(Long userId,
			Integer oneScoreIssueId) {
		// Restricts the record query to one user's orders within one issue.
		Map<String, Object> params;
		params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("oneScoreIssueId", oneScoreIssueId);
		return oneScoreOrderDao.findLRecordList(params);
	}

	@Override
	public OrderDetailVo findOrderDetailById(String id) {
		return oneScoreOrderDao.findOrderDetailById(id);
	}

	@Override
	public OneScoreOrderVo findOrderById(Long id) {
		return oneScoreOrderDao.findOrderById(id);
	}

	@Override
	public void updateStateByNo(String orderNum, int state) {
		oneScoreOrderDao.updateStateByNo(orderNum, state);		
	}
	
	@Override
	public void updateStateByTime() {
		// Delegates to the DAO's updateBeginState, which takes no parameters.
		oneScoreDao.updateBeginState();
	}

	@Override
	public OneScoreOrderVo selectByOrderNum(String orderNumber) {
		return oneScoreOrderDao.findByOrderNum(orderNumber);
	}

	@Override
	public OneScoreIssue findIsJiaSuJu(String id, Integer issueNumber) {
		return issueDao.findIsJiaSuJu(id, issueNumber);
	}

	/**
	 * synchronized lets only one thread at a time run this on the service instance. Each issue the
	 * DAO returns for the current time goes through the same draw, close, next-issue and
	 * cache-clearing steps as an immediate draw in buy.
	 */
	@Override
	@Transactional
	public synchronized void updateStateByTimeAno() {
		List<OneScoreIssue> oneScoreIssues = issueDao.selectDelayOneScore(new Date());
		if(oneScoreIssues.size()>0){
			for (OneScoreIssue oneScoreIssue : oneScoreIssues) {
				OneScoreVo vo = oneScoreDao.findByIssueId(oneScoreIssue.getOneScoreIssueId());
				String luckyNum = OneScoreUtil.open(oneScoreIssue.getOneScoreIssueId().intValue(), vo.getTotalPerson().intValue());
				OneScoreOrder oneScoreOrder=oneScoreOrderDao.selectFromLuckyNum(vo.getOneScoreIssueId(),luckyNum);
				oneScoreOrder.setState(0);
				oneScoreOrderDao.updateByPrimaryKeySelective(oneScoreOrder);
				indentDao.updateStatusByIndentNum(oneScoreOrder.getOrderNumber(), 1);
				// The fetched issue object itself is updated, so its id and other loaded fields
				// travel with the update.
				oneScoreIssue.setLuckNumber(luckyNum);
				oneScoreIssue.setUpdateTime(new Date());
				oneScoreIssue.setState(1);
				oneScoreIssue.setUserId(oneScoreOrder.getUserId());
				oneScoreIssue.setLuckyOrder(oneScoreOrder.getOneScoreOrderId()+"");
				issueDao.updateByPrimaryKeySelective(oneScoreIssue);	
				if(vo.getTotalIssue() > vo.getIssueNumber()){
					OneScoreIssue newOne = new OneScoreIssue();
					newOne.setOneScoreId(vo.getOneScoreId());
					newOne.setIssueNumber(vo.getIssueNumber()+1);
					newOne.setState(0);
					newOne.setCreateTime(new Date());
					issueDao.insertSelective(newOne);
				}
				//清除redis
				String hasBuyKey = "ONE:SCORE:LUCKYNUM:ISSUE:" + vo.getOneScoreIssueId() + ":list";
				RedisManager.remove(hasBuyKey);
				OneScoreUtil.clearCache(vo.getOneScoreIssueId().intValue());
			}
		}
		
	}
}
