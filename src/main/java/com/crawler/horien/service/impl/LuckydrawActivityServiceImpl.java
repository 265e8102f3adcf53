/*
 * Runs a points-paid prize-wheel lottery whose live state sits in Redis and whose records end up
 * in the database. updateCache loads an activity into Redis and builds its prize pool: each prize
 * is expanded into totalCount entries, the entries are shuffled and pushed onto a per-activity
 * list. draw pops one entry per request, deducts the cost from the cached user, and queues a
 * LuckyDto both on the "luckyUser" list and on a per-activity backup list. syncToDatabase turns
 * one such LuckyDto into order, indent and points rows, and on error pushes it onto a fail list;
 * getRedisLuckyUser copies the backup list and the fail list into lucky-detail rows. A cached
 * state of 2 under the state key marks an activity as ended for draw, findActivity and
 * findByToady.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.CachePrefix;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.common.ccs.CcsConsume;
import com.crawler.horien.common.ccs.CcsSyncUtils;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.LuckdrawActivityDao;
import com.crawler.horien.dao.LuckdrawOrderDao;
import com.crawler.horien.dao.LuckyDetailDao;
import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.dao.PrizeDao;
import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.dto.LuckyPrizeDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SignAgreementException;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.LuckdrawActivity;
import com.crawler.horien.model.LuckdrawOrder;
import com.crawler.horien.model.LuckyDetail;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.model.Prize;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.service.LuckydrawActivityService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.util.ApiCacheUtils;
import com.crawler.horien.util.LotteryUtils;
import com.crawler.horien.vo.LuckdrawActivityVo;
import com.crawler.horien.vo.LuckydrawUserVo;
import com.crawler.horien.vo.PrizewheelInitialVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.webhook.Warner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import redis.clients.jedis.Jedis;

@Service
public class LuckydrawActivityServiceImpl implements LuckydrawActivityService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Resource
	private LuckdrawActivityDao luckdrawActivityDao;
	@Resource
	private PrizeDao prizeDao;
	@Resource
	private LuckdrawOrderDao luckdrawOrderDao;
	@Resource
	private AddressDao addressDao;
	@Resource
	private IndentDao indentDao;
	@Resource
	private IndentListDao indentListDao;
	@Resource
	private PointsRecordDao pointsRecordDao;
	@Resource
	private LuckyDetailDao luckyDetailDao;
	@Autowired
	private UserService userService;
	@Autowired
	private AddressService addressService;

	/**
	 * Returns the activity running now in the user's city, with its prizes. Otherwise it returns a
	 * VO carrying only a state code: 3 when the user has no city or no activity is running, and 5
	 * when the state cache marks the cached activity as ended. A user who has not signed the
	 * agreement gets SignAgreementException.
	 */
	@Override
	@Deprecated
	public LuckdrawActivityVo findActivity(SimpleDto dto) {
		CacheUser user = LocalUserCacheManager.get(UcManager.getLongUserId());
		if (!Boolean.TRUE.equals(user.getIsSignAgreement())) {
			throw new SignAgreementException();
		}

		String activityCacheKey = "luckydraw.current." + user.getCity();

		Map<String, Object> map = new HashMap<String, Object>();
		//判断定位信息是否存在
		if (StringUtils.isNullOrEmpty(user.getCity())) {
			LuckdrawActivityVo result = new LuckdrawActivityVo();
			result.setState(3);
			return result;
		} else {
			map.put("city", user.getCity());
			map.put("province", user.getProvince());
		}

		// The ended-state check runs only on a cache hit. An activity just loaded from the
		// database skips it and goes straight to the time check.
		LuckdrawActivityVo activity = ApiCacheUtils.get(activityCacheKey, LuckdrawActivityVo.class);
		if (activity == null) {
			//查询是否有当期的活动
			activity = luckdrawActivityDao.findActivityByToday(map);
			if (activity != null) {
				ApiCacheUtils.set(activityCacheKey, activity);
			}
		} else {
			String stateCacheKey = CachePrefix.STATE_CACHE_PREFIX + activity.getLuckdrawActivityId();
			Integer activityState = ApiCacheUtils.get(stateCacheKey, Integer.class);
			if (activityState != null && activityState.intValue() == 2) {
				LuckdrawActivityVo result = new LuckdrawActivityVo();
				result.setState(5);
				return result;
			}
		}

		//判断是否当前活动
		if (activity != null) {
			Date now = new Date();
			// Both bounds are strict. An activity whose beginTime or endTime equals the current
			// instant is dropped and answered with state 3.
			if (activity.getBeginTime().before(now) && activity.getEndTime().after(now)) {
				activity.setState(1);
			} else {
				activity = null;
			}
		}

		if (activity != null) {
			Integer activityId = activity.getLuckdrawActivityId();
			//查询所有奖品
			String prizeCacheKey = Constant.APP_ID + ":activity:prizes:" + activityId;
			List<Prize> prizes = ApiCacheUtils.get(prizeCacheKey, List.class);
			if (prizes == null) {
				prizes = prizeDao.findListByActId(activityId);
				ApiCacheUtils.set(prizeCacheKey, prizes);
			}
			activity.setPrizeList(prizes);
			return activity;
		}
		LuckdrawActivityVo result = new LuckdrawActivityVo();
		result.setState(3);
		return result;
	}

	/**
	 * Unlike findActivity, this also returns an activity that has not started yet, with
	 * remainSecond counting down to its start, and it adds the user's default address and wallet.
	 * It returns null when the city has no activity, and a VO with only state 2 when the state
	 * cache marks the activity as ended. A missing user or an empty city throws SimpleException.
	 */
	@Override
	public PrizewheelInitialVo findByToady(Long userId) {
		CacheUser user = LocalUserCacheManager.get(userId);
		if (user == null || StringUtils.isNullOrEmpty(user.getCity())) {
			throw new SimpleException("用户信息异常");
		}

		if (!Boolean.TRUE.equals(user.getIsSignAgreement())) {
			throw new SignAgreementException();
		}
		/**
		 * 查询缓存，如果缓存没命中，则查数据库并缓存此活动，
		 * 如果查出当前用户所处城市无活动，则不缓存
		 */
		String cacheKey = Constant.APP_ID + ":prizewheel:today:recently:" + user.getCity();
		PrizewheelInitialVo initialVo = ApiCacheUtils.get(cacheKey, PrizewheelInitialVo.class);
		if (initialVo == null) {
			//查询是否有当期的活动
			Map<String, Object> map = new HashMap<>();
			map.put("city", user.getCity());
			map.put("province", user.getProvince());

			LuckdrawActivityVo activity = luckdrawActivityDao.findActivityByToday(map);
			if (activity != null) {
				initialVo = BeanUtils.convert(activity, PrizewheelInitialVo.class);
				//设置到缓存
				ApiCacheUtils.set(cacheKey, initialVo);
			}
		} else {
			String stateCacheKey = CachePrefix.STATE_CACHE_PREFIX + initialVo.getLuckdrawActivityId();
			Integer activityState = ApiCacheUtils.get(stateCacheKey, Integer.class);
			if (activityState != null && activityState.intValue() == 2) {
				PrizewheelInitialVo result = new PrizewheelInitialVo();
				result.setState(2);
				return result;
			}
		}

		//判断是否当前活动
		if (initialVo != null) {
			Date now = new Date();
			if (initialVo.getBeginTime().before(now) && initialVo.getEndTime().after(now)) {
				initialVo.setState(1);
				initialVo.setRemainSecond(0L);
			} else if (initialVo.getBeginTime().after(now)) {
				// Integer division truncates: a beginTime 90,500 ms ahead gives remainSecond 90.
				// An activity already past endTime falls through both branches and keeps the state
				// it was loaded with.
				initialVo.setRemainSecond((initialVo.getBeginTime().getTime() - now.getTime()) / 1000);
			}
		}

		//查询奖项信息
		if (initialVo != null) {
			Integer activityId = initialVo.getLuckdrawActivityId();
			//查询所有奖品
			String prizeCacheKey = Constant.APP_ID + ":activity:prizes:" + activityId;
			List<Prize> prizes = ApiCacheUtils.get(prizeCacheKey, List.class);
			if (prizes == null) {
				prizes = prizeDao.findListByActId(activityId);
				ApiCacheUtils.set(prizeCacheKey, prizes);
			}
			initialVo.setPrizeList(prizes);
			initialVo.setAddress(addressService.getDefaultFromCache(userId));
			initialVo.setWallet(userService.getWallet(userId));
		}
		return initialVo;
	}

	/**
	 * The result map has state 1 on a win, with prizeId, userPoints after the cost, lucky and
	 * prizeName. It has state 0 with the unchanged points and lucky 0 when the pool is empty; that
	 * case also marks the activity ended in Redis and in the database. Database records are
	 * written later from the queued DTO, not here.
	 */
	@Override
	public Map<String, Object> draw(Long userId, Integer id, Long addressId, String ip) {
		long s = System.currentTimeMillis();
		LuckyPrizeDto prize = null;
		CacheUser user;
		Integer prizeId;
		Map<String, Object> map = new HashMap<>();
		Jedis jedis = null;
		try {
			String stateCacheKey = CachePrefix.STATE_CACHE_PREFIX + id;
			String activityCacheKey = CachePrefix.LUCKY_ACTIVITY + id;
			Integer activityState = ApiCacheUtils.get(stateCacheKey, Integer.class);
			if (activityState != null && activityState.intValue() == 2) {
				throw new SimpleException("活动已结束");
			}
			jedis = RedisManager.getJedis();
			/**
			 * 检查并设置redis分布式锁，如果不存在则设置键值对，失效时间一秒
			 */
			String lockKey = Constant.APP_ID + ":lottery:lock:" + userId + "@" + id;
			// SET with NX and EX 1 returns "OK" only to the first caller within one second for a
			// given user and activity. The key is not deleted in finally, so it simply expires,
			// which limits each user to one draw per activity per second.
			if (!"OK".equals(jedis.set(lockKey, ".lock", "NX", "EX", 1))) {
				throw new SimpleException("操作过于频繁");
			}

			//从redis中取出json字符串并解析
			String luckdrawActivityVo = jedis.get(activityCacheKey);
			// The JSON read here is the one updateCache wrote. A missing key yields null text,
			// which fastjson parses to null, and that case is reported as "活动不存在".
			LuckdrawActivityVo luckdrawActivity = JSON.parseObject(luckdrawActivityVo, LuckdrawActivityVo.class);
			if (luckdrawActivity == null) {
				throw new SimpleException("活动不存在");
			} else if (luckdrawActivity.getState() == 0 || luckdrawActivity.getBeginTime().after(new Date())) {
				throw new SimpleException("活动未开始");
			} else if (luckdrawActivity.getState() == 2 || luckdrawActivity.getEndTime().before(new Date())) {
				// Storing state 2 lets later draws stop at the cache check above, before they take
				// a lock or read the activity JSON.
				ApiCacheUtils.set(stateCacheKey, 2);
				throw new SimpleException("活动已结束");
			} else {
				user = userService.getFromCache(userId, jedis);
				if (!Boolean.TRUE.equals(user.getIsSignAgreement())) {
					throw new SignAgreementException();
				}
				//判断积分
				Double points = user.getPoints();
				if (points < luckdrawActivity.getCostScore()) {
					throw new SimpleException("积分不足");
				}

				//从redis中取出奖品
				prizeId = luckdrawActivity.getLuckdrawActivityId();
				// LPOP is atomic, so concurrent draws each receive a different entry. The pool
				// holds the sum of all prizes' totalCount entries, so draws get a prize until that
				// many have been taken.
				String prizeData = jedis.lpop(CachePrefix.PRIZE_POOL + prizeId);
				if (prizeData == null) {
					luckdrawActivity.setState(2);
					//重新设置json字符串
					jedis.set(activityCacheKey, JSON.toJSONString(luckdrawActivity));
					//更改数据库状态为已结束
					luckdrawActivityDao.updateState(prizeId, 2);
					//返回初始数据
					map.put("userPoints", points);
					map.put("lucky", 0);
					map.put("state", 0);
					return map;
				} else {
					prize = JSON.parseObject(prizeData, LuckyPrizeDto.class);
				}

				String orderNum = "jfcj" + DateUtils.getLongDate() + StringUtils.getRandomString(9);

				//计算积分
				BigDecimal beforePoints = new BigDecimal(points);
				// Only the integer part of the cost is subtracted. With points 25 and cost 10,
				// afterPoints is 15, and 15 is returned as userPoints.
				BigDecimal afterPoints = beforePoints
						.subtract(new BigDecimal(luckdrawActivity.getCostScore().intValue()));
				user.subtractWinning(luckdrawActivity.getCostScore());
				//更新用户缓存
				userService.saveToCache(user, jedis);

				LuckyDto dto = new LuckyDto();
				dto.setLuckdrawActivityId(prizeId);
				dto.setUserId(userId);
				dto.setLoginName(user.getLoginName());
				dto.setNickName(user.getNickName());
				dto.setAddressId(addressId);
				dto.setPrizeId(prize.getPrizeId());
				dto.setIpAddr(ip);
				dto.setTimeStamp(DateUtils.getLongDate());
				dto.setOrderNum(orderNum);
				dto.setBeforePoints(beforePoints);
				dto.setAfterPoints(afterPoints);
				//抽奖成功消息加入队列
				jedis.rpush("luckyUser", JSON.toJSONString(dto));
				//抽奖成功消息加入备份（失败补录、灌入redis）
				jedis.rpush(CachePrefix.LUCKY_USER_BF + prizeId, JSON.toJSONString(dto));
				LuckydrawUserVo luckydrawUserVo = new LuckydrawUserVo();
				luckydrawUserVo.setCreateTime(new Date());
				luckydrawUserVo.setImage(prize.getImage());
				luckydrawUserVo.setOrderNum(orderNum);
				luckydrawUserVo.setLucky(prize.getIsLuck());
				luckydrawUserVo.setPrizeName(prize.getPrizeName());
				luckydrawUserVo.setLuckdrawActivityId(prizeId);
				// LPUSH puts the newest result at the head of the user's prize history list.
				jedis.lpush("userPrize:" + UcManager.getLongUserId(), JSONObject.toJSONString(luckydrawUserVo));
				logger.info("抽奖成功 {} 剩余积分：{}", orderNum, user.getPoints());
				map.put("prizeId", prize.getPrizeId());
				map.put("userPoints", afterPoints.intValue());
				map.put("lucky", prize.getIsLuck());
				map.put("prizeName", prize.getPrizeName());
				map.put("state", 1);
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
		//启动异步线程
		LotteryUtils.awakeSync();
		return map;
	}

	/**
	 * Both state updates run in one transaction, so they are committed together.
	 */
	@Override
	@Transactional
	public void updateStateByTime() {
		luckdrawActivityDao.updateBeginState();
		luckdrawActivityDao.updateAfterState();
	}

	@Override
	public LuckdrawActivity findActivityById(String id) {
		return luckdrawActivityDao.selectByPrimaryKey(Integer.parseInt(id));
	}

	/**
	 * Picks a prize with chance proportional to probability × 1000 × remainCount, using cumulative
	 * bounds. Example: "0.5" with 5 left and "0.2" with 1 left give weights 2500 and 200 and
	 * bounds 0, 2500, 2700. nextInt(2700) then yields 0–2699, and a draw of 2600 returns the
	 * second prize.
	 */
	public static Prize lottery(List<Prize> awards) {
		float totalPro = 0;
		List<Float> proSection = new ArrayList<>();
		//开奖区间起点
		proSection.add(0f);
		//每段区间点终点为起点增加概率
		for (Prize award : awards) {
			totalPro += Double.parseDouble(award.getProbability()) * 1000 * award.getRemainCount();
			proSection.add(totalPro);
		}

		Random random = new Random();
		//开奖概率
		float randomPro = random.nextInt((int) totalPro);
		for (int i = 0, size = proSection.size(); i < size; i++) {
			if (randomPro >= proSection.get(i) && randomPro < proSection.get(i + 1)) {
				return awards.get(i);
			}
		}

		return null;
	}

	@Override
	public List<LuckdrawActivityVo> findActivityAll(Date date) {
		return luckdrawActivityDao.findActivityAll(date);
	}

	/**
	 * Only an activity in state 0 gets past the state check. It is stored in Redis as state 1 and
	 * its pool is rebuilt; states 1 and 2 return without touching Redis, and any other state is
	 * written unchanged. When tryLock fails, the method returns without doing anything.
	 */
	@Override
	public void updateCache(Integer id) {
		// 抽奖过程可能由多个应用共同执行，故需要锁定单一活动的处理过程
		String lockKey = CachePrefix.LUCKY_ACTIVITY_LOCK + id;
		if (!RedisManager.tryLock(lockKey, 0)) {
			return;
		}
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			String prizePoolCacheKey = CachePrefix.PRIZE_POOL + id;
			LuckdrawActivity luckdrawActivityVo = luckdrawActivityDao.selectByPrimaryKey(id);
			if (luckdrawActivityVo.getState() == 0) {
				luckdrawActivityVo.setState(1);
			} else if (luckdrawActivityVo.getState() == 1 || luckdrawActivityVo.getState() == 2) {
				// This return still passes through finally, so the lock is released.
				return;
			}
			//活动重设开始
			jedis.set(CachePrefix.LUCKY_ACTIVITY + id, JSON.toJSONString(luckdrawActivityVo));
			//清空奖品堆
			if (jedis.exists(prizePoolCacheKey)) {
				jedis.del(prizePoolCacheKey);
			}
			List<Prize> prizes = prizeDao.findListByActId(id);
			// syncToDatabase reads this prize list to avoid a database lookup per entry.
			jedis.set(CachePrefix.PRIZE_LIST + luckdrawActivityVo.getLuckdrawActivityId(), JSON.toJSONString(prizes));
			List<LuckyPrizeDto> listPrize = new ArrayList<>();
			for (Prize prize : prizes) {
				// Example: prizes with totalCount 2 and 3 produce 5 pool entries, so the 6th draw
				// finds the pool empty.
				for (int i = 0; i < prize.getTotalCount(); i++) {
					LuckyPrizeDto luckyPrizeDto = new LuckyPrizeDto();
					luckyPrizeDto.setPrizeId(prize.getPrizeId());
					luckyPrizeDto.setPrizeName(prize.getPrizeName());
					luckyPrizeDto.setIsLuck(prize.getIsLuck());
					luckyPrizeDto.setImage(prize.getImage());
					listPrize.add(luckyPrizeDto);
				}
			}
			//奖品区乱序处理
			Collections.shuffle(listPrize);
			for (LuckyPrizeDto luckyPrizeDto : listPrize) {
				jedis.lpush(prizePoolCacheKey, JSON.toJSONString(luckyPrizeDto));
			}
		} finally {
			try {
				RedisManager.unlock(lockKey);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			if (null != jedis) {
				jedis.close();
			}
		}
	}

	/**
	 * For each activity the DAO reports as overdue, removes its activity JSON, its prize pool and
	 * its backup list from Redis.
	 */
	@Override
	public void deleteOverdueLuckyDraw() {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			List<LuckdrawActivity> luckdrawActivities = luckdrawActivityDao.selectOverdueLuckyDraw();
			if (luckdrawActivities.size() > 0) {
				for (LuckdrawActivity luckdrawActivity : luckdrawActivities) {
					if (jedis.get(CachePrefix.LUCKY_ACTIVITY + luckdrawActivity.getLuckdrawActivityId()) != null) {
						jedis.del(CachePrefix.LUCKY_ACTIVITY + luckdrawActivity.getLuckdrawActivityId());
					}
					if (jedis.llen(CachePrefix.PRIZE_POOL + luckdrawActivity.getLuckdrawActivityId()) > 0) {
						jedis.del(CachePrefix.PRIZE_POOL + luckdrawActivity.getLuckdrawActivityId());
					}
					//清除备份
					jedis.del(CachePrefix.LUCKY_USER_BF + luckdrawActivity.getLuckdrawActivityId());
				}
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}

	/**
	 * Rebuilds the lucky-detail rows for one activity. Backup entries become rows with state true,
	 * and fail-list entries become rows with state false. The delete and all inserts run in one
	 * transaction.
	 */
	@Override
	@Transactional
	public void getRedisLuckyUser(String id) {
		//先删除历史脏数据，插入新备份数据
		luckyDetailDao.delete(id);
		List<LuckyDto> luckyUserBFs = RedisManager.findList(CachePrefix.LUCKY_USER_BF + id, LuckyDto.class);
		for (LuckyDto luckyDto : luckyUserBFs) {
			LuckyDetail luckyDetail = new LuckyDetail();
			luckyDetail.setLuckdrawActivityId(luckyDto.getLuckdrawActivityId());
			luckyDetail.setUserId(luckyDto.getUserId());
			luckyDetail.setAddressId(luckyDto.getAddressId());
			luckyDetail.setIpAddr(luckyDto.getIpAddr());
			// A backup entry with no ccsSyncState is stored as true. Fail entries copy the value
			// as it is.
			luckyDetail.setCcsSyncState(luckyDto.getCcsSyncState() == null ? true : luckyDto.getCcsSyncState());
			luckyDetail.setState(true);
			luckyDetail.setPrizeId(luckyDto.getPrizeId());
			// A missing order number is stored as an empty string.
			luckyDetail.setOrderNum(luckyDto.getOrderNum() == null ? "" : luckyDto.getOrderNum());
			luckyDetailDao.save(luckyDetail);
		}

		List<LuckyDto> luckyUserFailBFs = RedisManager.findList(Constant.APP_ID + ":luckyUserFailBF:" + id,
				LuckyDto.class);
		for (LuckyDto luckyDto : luckyUserFailBFs) {
			LuckyDetail luckyDetail = new LuckyDetail();
			luckyDetail.setLuckdrawActivityId(luckyDto.getLuckdrawActivityId());
			luckyDetail.setUserId(luckyDto.getUserId());
			luckyDetail.setAddressId(luckyDto.getAddressId());
			luckyDetail.setIpAddr(luckyDto.getIpAddr());
			luckyDetail.setCcsSyncState(luckyDto.getCcsSyncState());
			luckyDetail.setState(false);
			luckyDetail.setPrizeId(luckyDto.getPrizeId());
			luckyDetail.setOrderNum(luckyDto.getOrderNum() == null ? "" : luckyDto.getOrderNum());
			luckyDetailDao.save(luckyDetail);
		}

	}

	/**
	 * Writes one drawn entry to the database: the prize's remaining count, an order, an indent
	 * with one line, a points record, and a CCS consume message. When the prize is found neither
	 * in Redis nor in the database, only its id is pushed to a fail list. Any exception raises an
	 * alert and pushes the DTO, with its error message, onto the list that getRedisLuckyUser
	 * reads. The caller supplies jedis and owns closing it.
	 */
	@Override
	public void syncToDatabase(LuckyDto luckyDto, Jedis jedis) {
		try {
			Long userId = luckyDto.getUserId();
			String luckActivityStr = jedis.get(CachePrefix.LUCKY_ACTIVITY + luckyDto.getLuckdrawActivityId());
			LuckdrawActivityVo luckdrawActivity = JSON.parseObject(luckActivityStr, LuckdrawActivityVo.class);
			//更新抽奖订单信息
			LuckdrawOrder order;
			BigDecimal zero = BigDecimal.ZERO;
			Prize prize = null;
			//先从缓存中拿
			List<Prize> prizes = JSON.parseArray(jedis.get(CachePrefix.PRIZE_LIST + luckyDto.getLuckdrawActivityId()),
					Prize.class);
			// A missing prize-list key parses to null. Using an empty list instead makes the
			// lookup fall through to the database.
			if (prizes == null) {
				prizes = new ArrayList<>();
			}
			for (Prize prize2 : prizes) {
				// The ids are compared by intValue, so they match by value rather than by boxed
				// identity.
				if (prize2.getPrizeId().intValue() == luckyDto.getPrizeId().intValue()) {
					prize = prize2;
					break;
				}
			}
			//拿不到就从数据库中查询
			if (prize == null) {
				prize = prizeDao.selectByPrimaryKey(luckyDto.getPrizeId().intValue());
			}
			//防止手抖还是判空一下
			Long prizeId = 0L;
			if (prize != null) {
				prizeId = prize.getPrizeId();
				order = new LuckdrawOrder();
				// The timestamp is the draw time set in draw. If it cannot be parsed, the current
				// time is used.
				Date date = DateUtils.parseLongDate(luckyDto.getTimeStamp());
				if (date == null) {
					date = new Date();
				}
				order.setCreateTime(date);
				order.setUpdateTime(new Date());
				order.setOrderNumber(luckyDto.getOrderNum());
				order.setUserId(luckyDto.getUserId());
				order.setLuckdrawActivityId(luckyDto.getLuckdrawActivityId());
				order.setResult(prize.getIsLuck());
				order.setPrizeId(prizeId);
				order.setAddressId(luckyDto.getAddressId());
				// A winning prize (isLuck 1) gives order state 0 and indent status 1. Any other
				// value gives order state 5 and indent status 0.
				if (prize.getIsLuck() == 1) {
					order.setState(0);
				} else {
					order.setState(5);
				}
				order.setIsDel(0);
				logger.info("prizeId：{}", prizeId);
				// The remaining count is decremented here, at sync time, and not when the entry is
				// drawn.
				prizeDao.updateRemainCountAno(prizeId);
				luckdrawOrderDao.insertSelective(order);
				Indent indent = new Indent();
				indent.setIndentNum(order.getOrderNumber());
				indent.setCreateTime(date);
				indent.setUpdateTime(date);
				indent.setPayTime(date);
				indent.setBuyerId(String.valueOf(userId));
				indent.setBuyerName(luckyDto.getNickName());
				indent.setBuyerPhone(luckyDto.getLoginName());
				indent.setTotalMoney(zero);
				indent.setTotalPoints(BigDecimal.valueOf(luckdrawActivity.getCostScore().intValue()));
				indent.setPayPoints(indent.getTotalPoints());
				indent.setPayCoin(zero);
				indent.setPayMoney(indent.getTotalMoney());
				StringBuilder builder = new StringBuilder();
				indent.setPayType(2);
				builder.append("积分抽奖：").append(prize.getPrizeName()).append(",数量：").append(1);
				indent.setDetail(builder.toString());
				indent.setActType(IndentType.LOTTERY.getIndex());
				List<IndentList> indentlist = new ArrayList<>();
				IndentList indentL = new IndentList();
				indentL.setCreateTime(date);
				indentL.setGoodsId(0L);
				indentL.setGoodsPhoto(prize.getImage());
				indentL.setGoodsName(prize.getPrizeName());
				indentL.setGoodsNum(1L);
				indentL.setSaleMoney(zero);
				indentL.setMoney(indent.getTotalMoney());
				indentL.setPoints(indent.getPayPoints());
				indentlist.add(indentL);

				Address address = addressDao.selectByPrimaryKey(order.getAddressId());
				// The address is copied only when it belongs to the drawing user. Otherwise the
				// receiver fields stay empty.
				if (address == null || !address.getUserId().equals(userId)) {
					indent.setAddressId(null);
					indent.setAddress("");
					indent.setReceiveName("");
					indent.setReceivePhone("");
				} else {
					indent.setAddressId(address.getAddressId());
					indent.setAddress(address.getProvince() + address.getCity() + address.getCountry()
							+ address.getAddress());
					indent.setReceiveName(address.getReceiveName());
					indent.setReceivePhone(address.getPhone());
				}
				indent.setExpressMoney(zero);
				if (prize.getIsLuck() == 1) {
					indent.setStatus(1);
				} else {
					indent.setStatus(0);
				}
				indentDao.insertSelective(indent);

				// Each line takes its indentId from the indent, so the indent has to be inserted
				// before the lines.
				for (IndentList i : indentlist) {
					i.setIndentId(indent.getIndentId());
				}
				indentListDao.insertList(indentlist);

				//插入积分记录
				CacheUser cacheUser = userService.getFromCache(userId, jedis);
				PointsRecord record = new PointsRecord();
				record.setUserId(userId);
				record.setStatus(0);
				record.setReason("积分抽奖");
				// pointsChange is beforePoints minus afterPoints, for example 25 − 15 = 10. The
				// same amount is sent to CCS below.
				record.setPointsChange(luckyDto.getBeforePoints().subtract(luckyDto.getAfterPoints()));
				record.setTotalPoints(new BigDecimal(cacheUser.getTotalWinning().doubleValue()));
				record.setNowPoints(luckyDto.getAfterPoints());
				record.setPhoto(prize.getImage());
				record.setRemark(prize.getPrizeName());
				record.setCreateTime(date);
				record.setOrderNum(luckyDto.getOrderNum());
				pointsRecordDao.insertSelective(record);

				//插入CCS队列
				CcsConsume ccsConsume = new CcsConsume(cacheUser.getPhone(), record.getPointsChange().intValue(),
						order.getOrderNumber());
				jedis.rpush("horien.ccs.sync", JSON.toJSONString(ccsConsume));
				CcsSyncUtils.awakeSync();
				logger.info("抽奖同步数据库 {} - {}", cacheUser.getPhone(), order.getOrderNumber());
			} else {
				// The prize id goes to a separate list; this DTO does not reach the fail list that
				// getRedisLuckyUser reads.
				jedis.lpush("prizeFailBF" + luckyDto.getLuckdrawActivityId(), String.valueOf(luckyDto.getPrizeId()));
			}
		} catch (Exception ex) {
			Warner.send("同步数据库：" + ex.getMessage());
			logger.error(ex.getMessage(), ex);
			luckyDto.setError(ex.getMessage());
			jedis.lpush(Constant.APP_ID + ":luckyUserFailBF:" + luckyDto.getLuckdrawActivityId(),
					JSON.toJSONString(luckyDto));
		}
	}

}
