/*
 * Places a crowdfunding order for the logged-in user and records it. The activity, quantity, prior
 * participation and the goods' availability in the user's city are checked first. Participant
 * slots are then reserved in a JSON counter in Redis, under a per-activity Redis lock. If the
 * surrounding Spring transaction rolls back, a registered callback gives the slots back. Coin
 * deduction is worked out next, and the indent, its single line item, the crowd order row and a
 * join record are inserted. The other methods pass straight through to the DAO.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.dao.CrowdActivityDao;
import com.crawler.horien.dao.CrowdOrderDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dto.CrowdAcitivityDto;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.model.CrowdOrder;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.JoinRecord;
import com.crawler.horien.service.CrowdActivityOrderService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.CrowdActivityVo;
import com.crawler.horien.vo.CrowdOrderVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.utils.ThreadUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import redis.clients.jedis.Jedis;

@Service
public class CrowdActivityOrderServiceImpl implements CrowdActivityOrderService {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Resource
	private CrowdOrderDao crowdOrderDao;

	@Resource
	private CrowdActivityDao crowdActivityDao;

	@Resource
	private IndentDao indentDao;

	@Resource
	private IndentListDao indentListDao;

	@Resource
	private AddressDao addressDao;

	@Resource
	private CoinScaleDao coinScaleDao;
	
	@Resource
	private GoodsDao goodsDao;
	
	
	@Resource
	private JoinRecordDao joinRecordDao;
	
	@Autowired
	private UserService  userService;

	@Override
	@Transactional
	public String createOrder(CrowdActivityVo vo, OrderDto dto,HttpServletRequest request) {
		CrowdActivityVo activity = crowdActivityDao.findById(String.valueOf(vo.getCrowdActivityId()));
		if (activity == null) {
			throw new SimpleException("众筹活动不存在");
		}
		vo = activity;
		// The quantity also counts as the number of participant slots taken, so zero or negative
		// values are rejected before anything is reserved.
		if (dto.getGoodsNum() <= 0) {
			throw new SimpleException("购买数量有误");
		}
		// A count above zero means this user already has a crowd order for the activity, so each
		// user can join once.
		if (crowdOrderDao.hasJoin(vo.getCrowdActivityId(), UcManager.getLongUserId()) > 0) {
			throw new SimpleException("已经参与过此众筹");
		}
		CacheUser user = userService.getFromCache(UcManager.getLongUserId());
		// A null result means the goods are not sold in the city held in the user's cached
		// profile.
		GoodsVo goods=goodsDao.findByUserCity(user.getCity(), vo.getGoodsId());
		if(goods==null){
			throw new SimpleException("在当前地区不能购买该商品！");
		}
		Date now = new Date();
		BigDecimal zero = BigDecimal.ZERO;
		Indent indent = new Indent();
		// The same number is stored later as the crowd order number and returned to the caller,
		// linking the indent to the crowd order.
		String orderNo = StringUtils.uniqueNo("zhongchou");
		indent.setBuyerRemark(dto.getRecord()==null?"":dto.getRecord()); // 买家备注信息
		indent.setIndentNum(orderNo);
		indent.setCreateTime(now);
		indent.setUpdateTime(now);
		indent.setBuyerId(String.valueOf(user.getUserId()));// userid
		indent.setBuyerName(user.getNickName());// 购买人
		indent.setBuyerPhone(user.getLoginName());// 电话
		indent.setGoodsNum(dto.getGoodsNum().intValue());
		// Total money is the price string times the quantity; e.g. price "9.90" and quantity 3
		// give 29.7.
		indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
		indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));// 支付积分
		indent.setPayPoints(indent.getTotalPoints());
		// When usePoints is set, the user's points must cover the total, compared after truncating
		// the total to int; pay points equal total points whether or not the flag is set.
		if(!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
			if(user.getPoints() < indent.getTotalPoints().intValue()) {
				throw new SimpleException("可支付积分不足");
			} else if(user.getPoints() >= indent.getTotalPoints().intValue()) {
				indent.setPayPoints(indent.getTotalPoints());
			}
		}
		// One lock per activity; the loop polls every 100 ms with no timeout, so a lock that is
		// never released blocks this thread.
		String lockKey = "crowdActivityNX." + vo.getCrowdActivityId();
		Jedis jedis = null;
		try {
			while (!RedisManager.lock(lockKey)) {
				ThreadUtils.sleep(100L);
			}
			jedis = RedisManager.getJedis();
			// 查询缓存中的参与人数
			String crowdActivity = jedis.get(Constant.APP_ID + ":crowdActivity:" + vo.getCrowdActivityId());
			CrowdAcitivityDto crowdAcitivityDto = null;
			// On a cache miss the counter is seeded from the database activity's need and join
			// counts.
			if (crowdActivity == null) {
				crowdAcitivityDto = new CrowdAcitivityDto();
				crowdAcitivityDto.setCrowdActivityId(vo.getCrowdActivityId());
				crowdAcitivityDto.setNeedPerson(vo.getNeedPerson());
				crowdAcitivityDto.setJoinPerson(vo.getJoinPerson());
			} else {
				crowdAcitivityDto = JSON.parseObject(crowdActivity, CrowdAcitivityDto.class);
			}
			// E.g. need 10 and joined 8: a quantity of 3 gives 11 and is rejected, while 2 gives
			// 10 and is accepted.
			if (crowdAcitivityDto.getJoinPerson() + dto.getGoodsNum() > crowdAcitivityDto.getNeedPerson()) {
				throw new SimpleException("参加当前众筹该活动的人太多了，请稍后再试试！");
			}
			crowdAcitivityDto.setJoinPerson(crowdAcitivityDto.getJoinPerson() + dto.getGoodsNum());
			// The reservation is written before any database insert, so later failures such as a
			// bad address depend on the rollback callback to undo it.
			jedis.set(Constant.APP_ID + ":crowdActivity:" + vo.getCrowdActivityId(), JSON.toJSONString(crowdAcitivityDto));
			// The callback can only be registered while transaction synchronization is active; it
			// runs after the transaction ends and undoes the reservation only on rollback.
			if (TransactionSynchronizationManager.isSynchronizationActive()) {
				final String cacheKey = Constant.APP_ID + ":crowdActivity:" + vo.getCrowdActivityId();
				TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
					@Override
					public void afterCompletion(int status) {
						if (status == STATUS_ROLLED_BACK) {
							releaseJoinCount(lockKey, cacheKey, dto);
						}
					}
				});
			}
		} finally {
			try {
				RedisManager.unlock(lockKey);
			} catch (Exception ex) {
				logger.error(ex.getMessage(),ex);
			}
			if (null!=jedis) {
				jedis.close();
			}
		}
		indent.setPayCoin(zero);
		indent.setPayMoney(indent.getTotalMoney());
		
		// Coins are used only when useCoin is non-empty and the user holds coins; otherwise the
		// whole total is paid in money.
		if (!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin() != 0) {
			CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
			// The scale is money per coin from CoinScale row 1; e.g. money 1 and coin 100 give
			// 0.01.
			BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
			BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
			BigDecimal subMoney = scale.multiply(userCoin);
			// With total 29.7 and scale 0.01: 5000 coins (worth 50) cover it, giving pay money 0
			// and pay coin 2970.00; 1000 coins (worth 10) give pay money 19.70 and pay coin 1000.
			if (indent.getTotalMoney().compareTo(subMoney) <= 0) {
				indent.setPayMoney(BigDecimal.ZERO);
				indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
			} else {
				indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
				indent.setPayCoin(subMoney.divide(scale, MathContext.DECIMAL128));
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append("众筹商品：").append(vo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
		indent.setDetail(builder.toString());
		indent.setActType(IndentType.CROWD.getIndex());
		indent.setPayType(dto.getPayType());

		List<IndentList> indentlist = new ArrayList<>();
		IndentList indentL = new IndentList();
		indentL.setCreateTime(now);
		indentL.setGoodsId(vo.getGoodsId());
		indentL.setGoodsPhoto(vo.getIndexPhoto());
		indentL.setGoodsName(vo.getGoodsName());
		indentL.setGoodsNum(dto.getGoodsNum());
		indentL.setSaleMoney(zero);
		indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())));
		indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())));
		indentlist.add(indentL);

		// The address must exist and belong to the buyer; a failure here happens after the slot
		// reservation and is undone by the rollback callback.
		Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
		if (address == null || !address.getUserId().equals(user.getUserId())) {
			throw new SimpleException("收货地址有误");
		}
		indent.setReceiveName(address.getReceiveName());
		indent.setReceivePhone(address.getPhone());
		indent.setAddressId(address.getAddressId());
		indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
		indent.setExpressMoney(zero);
		indentDao.insertSelective(indent);
		// Each line item takes the id the indent holds after insertSelective, so the indent must
		// be inserted first.
		for (IndentList i : indentlist) {
			i.setIndentId(indent.getIndentId());
		}
		indentListDao.insertList(indentlist);
		
		CrowdOrder crowOrder = new CrowdOrder();
		crowOrder.setCreateTime(now);
		crowOrder.setOrderNumber(orderNo);
		crowOrder.setCrowdActivityId(vo.getCrowdActivityId());
		crowOrder.setUserId(user.getUserId());
		crowOrder.setAddressId(Long.parseLong(dto.getAddressId()));
		crowOrder.setBuyCount(dto.getGoodsNum().intValue());

		// Cost money is stored as the text of the pay money, e.g. "19.70"; the refund routine
		// parses it back into a number.
		crowOrder.setCostMoney(indent.getPayMoney()+"");
		crowOrder.setCostScore(indent.getPayPoints().intValue());
		crowOrder.setState(3);
		crowdOrderDao.insertSelective(crowOrder);
		
		JoinRecord record = new JoinRecord();
		record.setUserId(user.getUserId());
		record.setJoinId(Long.valueOf(vo.getCrowdActivityId().toString()));
		record.setJoinType(indent.getActType());
		record.setNickName(user.getNickName());
		record.setPortrait(user.getPortrait());
		record.setBuyNum(dto.getGoodsNum());
		record.setCreateTime(now);

		joinRecordDao.insertSelective(record);
		return indent.getIndentNum();
	}

	/**
	 * Runs after a rollback. Under the same lock used for the reservation, it subtracts the
	 * order's quantity from the cached join count. Nothing happens if the counter key no longer
	 * exists.
	 */
	private void releaseJoinCount(String lockKey, String cacheKey, OrderDto dto) {
		Jedis jedis = null;
		try {
			while (!RedisManager.lock(lockKey)) {
				ThreadUtils.sleep(100L);
			}
			jedis = RedisManager.getJedis();
			String cached = jedis.get(cacheKey);
			if (cached != null) {
				CrowdAcitivityDto cacheDto = JSON.parseObject(cached, CrowdAcitivityDto.class);
				cacheDto.setJoinPerson(cacheDto.getJoinPerson() - dto.getGoodsNum());
				jedis.set(cacheKey, JSON.toJSONString(cacheDto));
			}
		} finally {
			try {
				RedisManager.unlock(lockKey);
			} catch (Exception ex) {
				logger.error(ex.getMessage(),ex);
			}
			if (null!=jedis) {
				jedis.close();
			}
		}
	}

	/**
	 * These read and state-update methods add no logic beyond the DAO calls.
	 */
	@Override
	public List<CrowdOrderVo> findList(Map<String, Object> map) {
		return crowdOrderDao.findList(map);
	}

	@Override
	public CrowdOrder findById(Long id) {
		return crowdOrderDao.selectByPrimaryKey(id);
	}

	@Override
	public void updateStateByNo(String crowdOrderNum, int state) {
		crowdOrderDao.updateStateByOrderNum(crowdOrderNum, state);
	}

	@Override
	public OrderDetailVo findOrderDetailById(String id) {
		return crowdOrderDao.findOrderDetailById(id);
	}

	@Override
	public CrowdOrder selectByOrderNum(String indentNum) {
		return crowdOrderDao.selectByOrderNum(indentNum);
	}

}
