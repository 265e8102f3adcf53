/*
 * Runs the help flow, in which a user starts a discounted purchase that others fund with points.
 * createOrder opens a help: it prices the goods, writes an indent with one line, a Help row in
 * state 3 and a starter HelpOrder, then reduces stock. createTohelpOrder records one contribution.
 * Under a Redis lock it raises a cached running score, then writes a points-only indent, a join
 * record, a HelpOrder and a points record. Once the stored score reaches the target, it closes the
 * help. A transaction hook undoes the cached increase if the transaction does not commit, and
 * deleteOverdueHelp removes cached scores of overdue helps.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.HelpDao;
import com.crawler.horien.dao.HelpOrderDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.dto.HelpDto;
import com.crawler.horien.dto.HelpToDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.model.Help;
import com.crawler.horien.model.HelpOrder;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.JoinRecord;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.HelpService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.HelpVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.RecordVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.ThreadUtils;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import redis.clients.jedis.Jedis;

@Service
public class HelpServiceImpl implements HelpService {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Resource
	private HelpDao helpDao;
	@Resource
	private HelpOrderDao helpOrderDao;
	@Resource
	private IndentListDao indentListDao;
	@Resource
	private AddressDao addressDao;
	@Resource
	private CoinScaleDao coinScaleDao;
	@Resource
	private IndentDao indentDao;
	@Resource
	private JoinRecordDao joinRecordDao;
	@Resource
	private PointsRecordDao pointsRecordDao;
	@Resource
	private GoodsDao goodsDao;

	@Autowired
	private SysParamService sysParamService;

	@Autowired
	private IndentService indentService;

	@Autowired
	private UserService userService;

	/**
	 * 项目信息
	 * 
	 * @param map
	 * @return
	 */
	@Override
	public List<HelpVo> findList(Map<String, Object> map) {
		List<HelpVo> list = helpDao.findList(map);
		return list;
	}

	/**
	 * 查找项目
	 * @param id
	 * @return
	 */
	@Override
	public HelpVo fingById(String id) {
		HelpVo helpVo = helpDao.fingById(id);
		if (helpVo == null) {
			return null;
		}
		// The stored real price is a string, so it is multiplied by the help's discount and cut to
		// two decimals with rounding mode 5 (BigDecimal.ROUND_HALF_DOWN). For example, "99.90" ×
		// 0.8 = 79.920 becomes "79.92".
		BigDecimal realPrice = BigDecimal.valueOf(Double.valueOf(helpVo.getRealPrice()).doubleValue());
		realPrice = realPrice.multiply(helpVo.getDiscount()).setScale(2,5);
		helpVo.setRealPrice(realPrice.toString());
		return helpVo;
	}

	/**
	 * 助力加入的用户信息
	 * @param helpId
	 * @return
	 */
	@Override
	public List<RecordVo> findJoinUserList(Integer helpId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Join records cover several activity types, so the query is narrowed to the ZHULI type
		// and to this help's id.
		map.put("joinType", IndentType.ZHULI.getIndex());
		map.put("joinId",helpId);
		return joinRecordDao.findList(map);
	}

	/**
	 * 生成助力订单
	 * @param vo
	 * @param help
	 * @param user
	 * @param map
	 * @return
	 */
	@Transactional
	@Override
	public Map<String, Object> createOrder(GoodsVo vo, HelpDto help, CacheUser user, Map<String, Object> map) {
		Long userId = user.getUserId();

		//查看是否拥有正在助力的商品
		Help hasHelp =  helpDao.findByUserStart(userId);
		if(hasHelp!=null) {
			throw new SimpleException("当前有正在助力的商品");
		}
		
		// Goods are looked up through the user's city, so an item not offered there comes back
		// null and is refused. Stock must also cover the requested count; for example, stock 2
		// with goodsNum 3 is refused.
		GoodsVo goods = goodsDao.findByUserCity(user.getCity(), vo.getGoodsId());
		if (goods == null) {
			throw new SimpleException("在当前地区不能购买该商品！");
		}
		if (goods.getStockNum() < help.getGoodsNum()) {
			throw new SimpleException("库存已为空，请到别处逛逛！");
		}

		BigDecimal discount = BigDecimal.ONE;
		// The app discount applies only when type is "1", a discount parameter exists and now
		// falls inside its begin–end window, both ends included. The value is in tenths: "8" gives
		// 0.8, so a price of 100 becomes 80. Otherwise discount stays 1, and it is still stored on
		// the help.
		if (StringUtils.isNotBlank(help.getType()) && help.getType().equals("1")) {
			SysParam sysParam = sysParamService.getAppDiscount();
			if(sysParam != null){
				Date now = new Date();
				if(now.getTime()>=sysParam.getBeginTime().getTime() && now.getTime()<=sysParam.getEndTime().getTime()){
					discount = new BigDecimal(sysParam.getValue()).divide(BigDecimal.TEN);
					vo.setRealPrice(vo.getRealPrice().multiply(discount));
				}
			}
		}

		Date date = new Date();
		BigDecimal zero = BigDecimal.ZERO;
		// The same order number links the indent to the HelpOrder written later.
		String orderNo = com.crawler.utils.StringUtils.uniqueNo("zhuli");

		//订单
		Indent  indent = new Indent();
		indent.setIndentNum(orderNo);
		indent.setCreateTime(date);
		indent.setUpdateTime(date);
		indent.setBuyerId(String.valueOf(userId));
		indent.setBuyerName(user.getNickName());
		indent.setBuyerPhone(user.getLoginName());
		indent.setTotalMoney(vo.getRealPrice());
		// Total and pay points take the user's whole cached points balance. Pay money starts as
		// the full, possibly discounted, price and pay coin starts at zero.
		indent.setTotalPoints(BigDecimal.valueOf(user.getPoints().doubleValue()));

		indent.setPayPoints(indent.getTotalPoints());
		indent.setPayCoin(zero);
		indent.setPayMoney(indent.getTotalMoney());
		// Coins offset money only when useCoin is set and the user holds coins. The scale is money
		// per coin from CoinScale row 1; money 1 over coin 100 gives 0.01, so 500 coins cover
		// 5.00. A price of 80 then leaves payMoney 75.00 and payCoin 500. A price of 3 is fully
		// covered, giving payMoney 0 and payCoin 3 / 0.01 = 300.00.
		if (!com.crawler.utils.StringUtils.isNullOrEmpty(help.getUseCoin()) && user.getCoin() != 0) {
			CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
			BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
			BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
			BigDecimal subMoney = scale.multiply(userCoin);
			if (indent.getTotalMoney().compareTo(subMoney) <= 0) {
				indent.setPayMoney(BigDecimal.ZERO);
				indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
			} else {
				indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
				indent.setPayCoin(subMoney.divide(scale, MathContext.DECIMAL128));
			}
		}

		StringBuilder builder = new StringBuilder();
		builder.append("发起助力商品：").append(vo.getGoodsName()).append(",数量：").append(help.getGoodsNum().toString());
		indent.setDetail(builder.toString());
		indent.setActType(IndentType.ZHULI.getIndex());
		indent.setPayType(help.getPayType());

		List<IndentList> indentlist = new ArrayList<>();

		// The single line item carries the money total and the points the starter must pay
		// (needPayScore); its sale money is zero.
		IndentList indentL = new IndentList();
		indentL.setCreateTime(date);
		indentL.setGoodsId(vo.getGoodsId().longValue());
		indentL.setGoodsPhoto(vo.getIndexPhoto());
		indentL.setGoodsName(vo.getGoodsName());
		indentL.setGoodsNum(help.getGoodsNum());
		indentL.setSaleMoney(zero);
		indentL.setMoney(indent.getTotalMoney());
		indentL.setPoints(help.getNeedPayScore());
		indentlist.add(indentL);

		//保存地址
		Address address=addressDao.selectByPrimaryKey(Long.parseLong(help.getAddressId()));
		if (address == null || !address.getUserId().equals(userId)) {
			throw new SimpleException("收货地址有误");
		}
		indent.setReceiveName(address.getReceiveName());
		indent.setReceivePhone(address.getPhone());
		indent.setAddressId(address.getAddressId());
		indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
	
		indent.setExpressMoney(zero);

		// The indent is inserted before its lines because each line takes indent.getIndentId(),
		// which is read after the insert.
		indentDao.insertSelective(indent);
		for(IndentList i : indentlist){
			i.setIndentId(indent.getIndentId());
		}
		indentListDao.insertList(indentlist);

		//加入助力列表
		Help putUser = new Help();
		putUser.setState(3);
		putUser.setGoodsId(vo.getGoodsId().intValue());
		putUser.setNeedMoney(vo.getRealPrice()+"");
		putUser.setNeedScore(vo.getRealPoints()+"");
		putUser.setReason(help.getReason());
		putUser.setUserId(userId);
		putUser.setHelpScore(help.getNeedPayScore().intValue());
		putUser.setCreateTime(date);
		putUser.setDiscount(discount);
		helpDao.insertSelective(putUser);

		// isStart 1 marks this as the starter's order. costScore is the pay points set above, and
		// helpId is read from the help just inserted.
		HelpOrder helpOrder = new HelpOrder();
		helpOrder.setOrderNumber(orderNo);
		helpOrder.setCostScore(indent.getPayPoints().intValue());
		helpOrder.setState(3);
		helpOrder.setHelpId(putUser.getHelpId());
		helpOrder.setIsStart(1);
		helpOrder.setUserId(userId);
		helpOrder.setAddressId(address.getAddressId().intValue());
		helpOrder.setCreateTime(date);
		helpOrderDao.insertSelective(helpOrder);

		// The caller's map is filled and returned with code 1, a message, the indent number as
		// data and the new help id.
		map.put("code",1);
		map.put("msg","参与成功");
		map.put("data",indent.getIndentNum());
		map.put("helpId", putUser.getHelpId());

		// Stock is reduced last, after every insert, by the requested goods count.
		goodsDao.updateGoodsNum(vo.getGoodsId(), help.getGoodsNum());

		return map;
	}





	/**
	 * 发起助力订单
	 * @param map
	 * @return
	 */
	@Override
	public List<HelpVo> findOrderList(Map<String, Object> map) {
		// Rows from findOrderList may repeat the same user and help. They are merged into one
		// result per userId+helpId key, keeping the first row's fields, and index maps each key to
		// its position in result.
		List<HelpVo> result = Lists.newArrayList();
		List<HelpVo> back = helpOrderDao.findOrderList(map);

		Set<String> userids = new HashSet<>();
		Map<String,Object> index = new HashMap<>();
		for (HelpVo helpVo : back) {
			// Each row's real price is discounted the same way as in fingById before it is copied.
			BigDecimal realPrice = BigDecimal.valueOf(Double.valueOf(helpVo.getRealPrice()).doubleValue());
			realPrice = realPrice.multiply(helpVo.getDiscount()).setScale(2,5);
			helpVo.setRealPrice(realPrice.toString());

			if(!userids.contains(helpVo.getUserId()+""+helpVo.getHelpId())) {
				index.put(helpVo.getUserId() + "" + helpVo.getHelpId(), result.size());
				userids.add(helpVo.getUserId()+""+helpVo.getHelpId());
				HelpVo backResult = new HelpVo();
				backResult.setUserId(helpVo.getUserId());
				backResult.setHelpId(helpVo.getHelpId());
				backResult.setGoodsName(helpVo.getGoodsName());
				backResult.setIndexPhoto(helpVo.getIndexPhoto());
				backResult.setSalePrice(helpVo.getSalePrice());
				backResult.setRealPrice(helpVo.getRealPrice());
				backResult.setRealPoints(helpVo.getRealPoints());
				backResult.setState(helpVo.getState());
				backResult.setIndentNum(helpVo.getIndentNum());
				backResult.setOrderId(helpVo.getOrderId());
				backResult.setPayMoney(helpVo.getPayMoney());
				backResult.setPayPoints(helpVo.getPayPoints());
				backResult.setOrderState(helpVo.getOrderState());
				backResult.setExpressNum(helpVo.getExpressNum());
				backResult.setHelpScore(helpVo.getHelpScore());
				backResult.setCurrentScore(helpVo.getCurrentScore());
				backResult.setCostScore(helpVo.getCostScore());
				backResult.setPayType(helpVo.getPayType());
				result.add(backResult);
			}else{
				// For a repeated key only costScore is merged, by summing the integer strings; for
				// example, "10" then "5" gives "15".
				HelpVo cc = result.get(Integer.parseInt(index.get(helpVo.getUserId()+""+helpVo.getHelpId()).toString()));
				cc.setCostScore(Integer.parseInt(cc.getCostScore())+Integer.parseInt(helpVo.getCostScore())+"");
			}
		}
		return  result;
	}

	/**
	 * 发起助力的订单
	 * @param id
	 * @return
	 */
	@Override
	public HelpOrder findStartOrder(Integer id) {
		return helpOrderDao.findStartOrder(id);
	}

	/**
	 * 更该订单状态
	 * @param orderNumber
	 * @param i
	 */
	@Override
	public void updateOrderStateByNo(String orderNumber, int i) {
		helpOrderDao.updateStateByOrderNum(orderNumber,i);
	}


	@Override
	public OrderDetailVo findOrderDetailById(String id) {
		return helpOrderDao.findOrderDetailById(id);
	}

	/**
	 * 帮助处理
	 * @param vo
	 * @param help
	 * @return
	 */
	@Transactional
	@Override
	public String createTohelpOrder(HelpVo vo, HelpDto help,CacheUser user) {

		int currentScore = vo.getCurrentScore();
		int helpScore = vo.getHelpScore();

		// The contribution must not exceed the user's cached points. usePoints is a numeric
		// string, and later steps parse it as an Integer.
		if(Double.valueOf(help.getUsePoints())>user.getPoints().doubleValue()){
			throw new SimpleException("您助力的积分大于所拥有的积分！");
		}

		Jedis jedis  = null;
		// The per-help lock serialises updates to the cached score. The loop retries every 100 ms
		// until the lock is taken, with no time limit.
		String lockKey = "helpNx."+vo.getHelpId();
		try {
			while (!RedisManager.lock(lockKey)) {
				ThreadUtils.sleep(100);
			}
			jedis = RedisManager.getJedis();
			String helpRedis = jedis.get(Constant.APP_ID + ":help" + ":" + vo.getHelpId());
			HelpToDto helpToDto = null;
			// With no cached entry, the score state is seeded from vo; after that, the cached JSON
			// is the source for the check.
			if (helpRedis == null) {
				helpToDto = new HelpToDto();
				helpToDto.setHelpId(vo.getHelpId());
				helpToDto.setNeedScore(vo.getNeedScore());
				helpToDto.setCurrentScore(vo.getCurrentScore());
				helpToDto.setHelpScore(vo.getHelpScore());
			} else {
				helpToDto = JSON.parseObject(helpRedis, HelpToDto.class);
			}
			// A contribution that would push the running score past helpScore is refused. For
			// example, with current 90 and target 100, 20 points is rejected, while 10 is accepted
			// and stored as 100.
			if(helpToDto.getCurrentScore()+Integer.valueOf(help.getUsePoints())>helpToDto.getHelpScore()){
				throw new SimpleException("您助力的积分大于所需积分！");
			}
			helpToDto.setCurrentScore(helpToDto.getCurrentScore() + Integer.valueOf(help.getUsePoints()));
			jedis.set(Constant.APP_ID + ":help" + ":" + vo.getHelpId(), JSON.toJSONString(helpToDto));
			final Integer rollbackHelpId = vo.getHelpId();
			final int rollbackPoints = Integer.valueOf(help.getUsePoints());
			// If the transaction ends in any state other than committed, this hook subtracts the
			// same points from the cache again. registerSynchronization needs transaction
			// synchronization to be active, which @Transactional provides here.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
				@Override
				public void afterCompletion(int status) {
					if (status != STATUS_COMMITTED) {
						restoreHelpScore(rollbackHelpId, rollbackPoints);
					}
				}
			});
		} finally {
			// Unlock failures are logged and swallowed, so the connection is still closed and the
			// outcome of the block is kept.
			try {
				RedisManager.unlock(lockKey);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			if (null != jedis)
				jedis.close();

		}

		Date date = new Date();
		BigDecimal zero = BigDecimal.ZERO;
		String orderNo = com.crawler.utils.StringUtils.uniqueNo("zhuli");

		//订单
		Indent  indent = new Indent();
		indent.setIndentNum(orderNo);
		indent.setCreateTime(date);
		indent.setUpdateTime(date);
		indent.setBuyerId(user.getUserId()+"");
		indent.setBuyerName(user.getNickName());
		indent.setBuyerPhone(user.getLoginName());
		indent.setTotalMoney(zero);
		indent.setPayMoney(indent.getTotalMoney());

		indent.setPayCoin(zero);
		// Total points are the smaller of usePoints and the points vo says are left (helpScore −
		// currentScore). For example, 20 requested with 15 left gives 15; pay points equal total
		// points.
		indent.setTotalPoints(BigDecimal.valueOf(Integer.valueOf(help.getUsePoints())>(helpScore-currentScore)?(helpScore-currentScore):Integer.valueOf(help.getUsePoints())));
		indent.setPayPoints(indent.getTotalPoints());
		if(user.getPoints().intValue()>=indent.getTotalPoints().intValue()){
			indent.setPayPoints(indent.getTotalPoints());
		}

		StringBuilder builder = new StringBuilder();
		builder.append("参与助力商品：").append(vo.getGoodsName()).append(",数量：").append(help.getGoodsNum().toString());
		indent.setDetail(builder.toString());
		indent.setActType(IndentType.ZHULI.getIndex());

		List<IndentList> indentlist = new ArrayList<>();
		IndentList indentL = new IndentList();
		indentL.setCreateTime(date);
		indentL.setGoodsId(vo.getGoodsId().longValue());
		indentL.setGoodsPhoto(vo.getIndexPhoto());
		indentL.setGoodsName(vo.getGoodsName());
		indentL.setGoodsNum(help.getGoodsNum());
		indentL.setSaleMoney(zero);
		indentL.setMoney(zero);
		indentL.setPoints(indent.getPayPoints());
		indentlist.add(indentL);

		indent.setExpressMoney(zero);

		indentDao.insertSelective(indent);
		for(IndentList i : indentlist){
			i.setIndentId(indent.getIndentId());
		}
		indentListDao.insertList(indentlist);

		// The user's cached points drop by the pay points and are saved through userService.
		user.setPoints(user.getPoints()-indent.getPayPoints().intValue());
		userService.saveToCache(user);

		JoinRecord jrecord = new JoinRecord();
		jrecord.setUserId(user.getUserId());
		jrecord.setJoinId(vo.getHelpId().longValue());
		jrecord.setJoinType(IndentType.ZHULI.getIndex());
		jrecord.setNickName(user.getNickName());
		jrecord.setPortrait(user.getPortrait());
		// The join record stores the requested usePoints, not the possibly smaller pay points.
		jrecord.setBuyNum(Integer.parseInt(help.getUsePoints()));
		jrecord.setCreateTime(new Date());
		joinRecordDao.insertSelective(jrecord);

		// The database running score is raised by usePoints.
		helpDao.updateCurrent(vo.getHelpId(),Long.valueOf(help.getUsePoints()),"");

		Help update = new Help();
		update.setHelpId(vo.getHelpId());

		Integer hasHelp = 0;
		Jedis anoJedis  = null;
		// A separate lock key guards re-reading the help's current score from the database after
		// the update.
		String hnLockKey = "helpNxAno."+vo.getHelpId();
		try {
			while (!RedisManager.lock(hnLockKey)) {
				ThreadUtils.sleep(100);
			}
			anoJedis = RedisManager.getJedis();
			// Here the help id is parsed from the DTO's helpId string rather than taken from vo.
			Help helpVo = helpDao.selectByPrimaryKey(Integer.valueOf(help.getHelpId()));
			hasHelp = helpVo.getCurrentScore();
		}finally {
			try {
				RedisManager.unlock(hnLockKey);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			if (anoJedis != null)
				anoJedis.close();

		}

		// Once the stored score reaches vo's helpScore, the help gets state 1 and an end time. The
		// HelpOrder with vo's indent number is set to state 0, and that indent's status is set to
		// 1.
		if(hasHelp >= vo.getHelpScore()){
			update.setState(1);
			update.setUpdateTime(new Date());
			update.setEndTime(new Date());
			helpOrderDao.updateStateByOrderNum(vo.getIndentNum(),0);
			indentDao.updateStatusByIndentNum(vo.getIndentNum(),1);
			helpDao.updateByPrimaryKeySelective(update);
		}

		// State 4 and isStart 0 mark this as a contributor's order rather than a starter's.
		HelpOrder helpOrder = new HelpOrder();
		helpOrder.setOrderNumber(orderNo);
		helpOrder.setCostScore(indent.getPayPoints().intValue());
		helpOrder.setState(4);
		helpOrder.setHelpId(vo.getHelpId());
		helpOrder.setIsStart(0);
		helpOrder.setUserId(user.getUserId());
		helpOrder.setCreateTime(date);
		helpOrderDao.insertSelective(helpOrder);

		//添加积分记录
		PointsRecord pointsRecord = new PointsRecord();
		pointsRecord.setReason(indent.getDetail());
		pointsRecord.setCreateTime(date);
		pointsRecord.setUserId(user.getUserId());
		pointsRecord.setPointsChange(indent.getPayPoints());
		pointsRecord.setTotalPoints(new BigDecimal(user.getTotalWinning().doubleValue()));
		// nowPoints adds the pay points back to the already reduced balance, so it holds the
		// balance from before this contribution. totalPoints is the user's total winning.
		pointsRecord.setNowPoints(indent.getPayPoints().add(BigDecimal.valueOf(user.getPoints().doubleValue())));
		pointsRecord.setStatus(0);
		pointsRecord.setRemark("参与助力");
		pointsRecord.setOrderNum(indent.getIndentNum());
		pointsRecordDao.insertSelective(pointsRecord);

		//达成是插入成分信息
		if(update.getState()!= null && update.getState().intValue()==1){
			List<OrderDetailVo> orderDetailVos = helpOrderDao.findOrderDetailByHelpId(helpOrder.getHelpId());
			indentService.batchSyncCcsWinning(orderDetailVos);
		}

		return indent.getIndentNum();
	}

	/**
	 * 通过订单号查找订单
	 * @param num
	 * @return
	 */
	@Override
	public HelpOrder findByOrderNum(String num) {
		return helpOrderDao.findByOrderNum(num);
	}

	@Override
	public Help findByUserStart(Long userId) {
		return helpDao.findByUserStart(userId);
	}

	/**
	 * Undoes a cached score increase under the same lock key createTohelpOrder uses. If the entry
	 * is gone, nothing is restored. Errors are logged rather than thrown because this runs after
	 * the transaction has ended.
	 */
	private void restoreHelpScore(Integer helpId, int points) {
		Jedis jedis = null;
		String lockKey = "helpNx." + helpId;
		try {
			while (!RedisManager.lock(lockKey)) {
				ThreadUtils.sleep(100);
			}
			jedis = RedisManager.getJedis();
			String key = Constant.APP_ID + ":help" + ":" + helpId;
			String helpRedis = jedis.get(key);
			if (helpRedis != null) {
				HelpToDto helpToDto = JSON.parseObject(helpRedis, HelpToDto.class);
				helpToDto.setCurrentScore(helpToDto.getCurrentScore() - points);
				jedis.set(key, JSON.toJSONString(helpToDto));
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			try {
				RedisManager.unlock(lockKey);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			if (null != jedis)
				jedis.close();
		}
	}

	/**
	 * 清除过期的助力redis
	 */
	@Override
	public void deleteOverdueHelp(){
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			List<Help> list =helpDao.findOverdueHelp();
			String prefixKey = Constant.APP_ID + ":help" + ":";
			// All cached help keys are listed with KEYS prefix*. The part after the prefix is
			// parsed as a numeric help id, and the key is deleted when that id is among the
			// overdue helps. Nothing happens if either set is empty.
			Set<String> seckillKeys = jedis.keys(prefixKey + "*");
			if (list.size() > 0 && seckillKeys.size() > 0) {

				for (String key : seckillKeys) {
					String id = key.substring(prefixKey.length());
					for (Help help : list) {
						if(Integer.valueOf(id).equals(help.getHelpId())) {
							jedis.del(key);
							break;
						}
					}
				}
			}
		} finally {
			if (null != jedis)
				jedis.close();
		}
	}
}
