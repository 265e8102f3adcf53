/*
 * Serves user reads and writes through UserDao and keeps a CacheUser copy in UserCacheManager. On
 * a cache miss, getFromCache builds that copy from the database row plus CcsUtil data, and it
 * re-syncs the copy when it is older than 20 minutes. VIP logic reads consume-stats points and
 * picks the first tier, in reversed findAll order, whose threshold the points reach. It then
 * writes the tier to the user row, a VipRecord and the cache. Batch methods sync changed phone
 * numbers, expire VIP levels, issue birthday coupons and re-check agreement signing, and many
 * methods go through getFromCache, which throws for deleted users.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.SignAgreementCheckManager;
import com.crawler.horien.common.cache.BirthdayCacheManager;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.common.ccs.CcsChangePhone;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.SendCouponMapper;
import com.crawler.horien.dao.SendUserMapper;
import com.crawler.horien.dao.UserDao;
import com.crawler.horien.dto.user.ImproveDto;
import com.crawler.horien.model.Coupon;
import com.crawler.horien.model.CouponEntity;
import com.crawler.horien.model.SendCoupon;
import com.crawler.horien.model.SendUser;
import com.crawler.horien.model.User;
import com.crawler.horien.push.SystemPusher;
import com.crawler.horien.service.CouponService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.service.CouponEntityService;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.horien.user.model.ConsumeStats;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.user.model.VipRecord;
import com.crawler.horien.user.service.ConsumeStatsService;
import com.crawler.horien.user.service.VipRecordService;
import com.crawler.horien.user.service.VipService;
import com.crawler.horien.util.DateUtil;
import com.crawler.horien.vo.WalletVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.DateUtils;
import com.crawler.utils.RequestUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.utils.Assert;
import com.crawler.webhook.Warner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import redis.clients.jedis.Jedis;

/**
 * Collaborators are injected by field; the cache managers, CcsUtil, RedisManager and Warner are
 * used through static calls.
 */
@Service
public class UserServiceImpl implements UserService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private UserDao userDao;
    @Resource
    private GoodsDao goodsDao;

    @Resource
    private SendCouponMapper sendCouponMapper;
    @Resource
	private SendUserMapper sendUserMapper;
    
    @Autowired
    private ConsumeStatsService consumeStatsService;
    
    @Autowired
    private VipService vipService;
    
    @Autowired
    private VipRecordService vipRecordService;
    
    @Autowired
    private CouponService couponService;
    
    @Autowired
    private CouponEntityService couponEntityService;
    
    @Autowired
    private SysConfigService sysConfigService;

    @Override
    public User get(Long userId) {
        return userDao.get(userId);
    }
    
    @Override
    public CacheUser getFromCache(Long userId) {
    	CacheUser cacheUser = UserCacheManager.get(userId);
    	// On a miss the entry is built from the database row; if the row is absent, or CcsUtil has
    	// no data for a normal account, nothing is cached and null is returned after logging.
    	if (cacheUser == null) {
			User user = this.get(userId);
			if (user != null) {
				// The test account never consults CcsUtil: winnings and points are zeroed and
				// province/city come from the row itself.
				if (Constant.TEST_ACCOUNT.equals(user.getLoginName())) {
					cacheUser = BeanUtils.convert(user, CacheUser.class);
					cacheUser.setConvertWinning(0D);
					cacheUser.setTotalWinning(0D);
					cacheUser.setPoints(0D);
					cacheUser.setCoin(user.getCoin());
					cacheUser.setWinning(0D);
					cacheUser.setProvince(user.getProvince());
					cacheUser.setCity(user.getCity());
					cacheUser.setSyncTime(new Date());
					UserCacheManager.save(cacheUser);
				} else {
					CcsUser ccsUser = CcsUtil.get(user.getPhone());
					if (ccsUser != null) {
						cacheUser = BeanUtils.convert(user, CacheUser.class);
						cacheUser.setConvertWinning(ccsUser.getConvertWinning());
						cacheUser.setTotalWinning(ccsUser.getWinning());
						// Points and winning both take the valid-winning value, points as a double
						// copy of it.
						cacheUser.setPoints(ccsUser.getVaildWinning().doubleValue());
						cacheUser.setCoin(user.getCoin());
						cacheUser.setWinning(ccsUser.getVaildWinning());
						cacheUser.setProvince(ccsUser.getProviceName());
						cacheUser.setCity(ccsUser.getCityName());
						cacheUser.setSyncTime(new Date());
						UserCacheManager.save(cacheUser);
					}
				}
			}
		}
        if (cacheUser != null) {
        	// The deleted check covers cache hits and freshly built entries alike and ends the
        	// call with a FORBIDDEN WafSimpleException.
        	if (cacheUser.isDel()) {
				logger.error("getFromCache(" + userId + "):该用户不存在或已删除");
				throw new WafSimpleException(HttpStatus.FORBIDDEN, "WAF/ACCESS_DENIED", "该用户不存在或已删除");
			}
        	// The test account returns here, skipping the periodic CcsUtil sync and the agreement
        	// queue below.
        	if (Constant.TEST_ACCOUNT.equals(cacheUser.getLoginName())) {
				return cacheUser;
			}
        	// 1,200,000 ms is 20 minutes; an entry synced 25 minutes ago (1,500,000 ms) is passed
        	// to CcsUtil.syncUser, and a missing syncTime always triggers it.
        	if (cacheUser.getSyncTime() == null || System.currentTimeMillis() - cacheUser.getSyncTime().getTime() > 1200000L) {
				logger.info("同步ccs 用户 {}", cacheUser.getPhone());
				CcsUtil.syncUser(cacheUser);
        	}
        	// Null and false both count as unsigned, so such users are queued for an agreement
        	// check on every lookup.
        	if (!Boolean.TRUE.equals(cacheUser.getIsSignAgreement())) {
				SignAgreementCheckManager.append(cacheUser.getUserId(), cacheUser.getPhone());
			}
        } else {
			logger.error("getFromCache(" + userId + "):null");
        }
        return cacheUser;
    }
    
    @Override
    public WalletVo getWallet(Long userId) {
    	// Wallet data is served entirely from the cache; points are truncated by intValue, so 12.9
    	// becomes 12.
    	CacheUser cacheUser = getFromCache(userId);
    	WalletVo wallet = new WalletVo();
    	wallet.setUserId(userId);
    	wallet.setAvatar(cacheUser.getPortrait());
    	wallet.setCoin(cacheUser.getCoin());
    	wallet.setNickName(cacheUser.getNickName());
    	wallet.setPoints(cacheUser.getPoints().intValue());
    	return wallet;
    }
    
    @Override
    public void saveToCache(CacheUser user) {
    	UserCacheManager.save(user);
    }
    
    /**
     * These Jedis overloads only read or write with the caller's connection, with none of the
     * miss-loading, delete or sync logic of getFromCache.
     */
    @Override
    public CacheUser getFromCache(Long userId, Jedis jedis) {
    	return UserCacheManager.get(userId, jedis);
    }
    
    @Override
    public void saveToCache(CacheUser user, Jedis jedis) {
    	UserCacheManager.save(user, jedis);
    }

    @Override
    public User findByLoginName(String loginName) {
        // Soft-deleted rows are treated as absent, so exists() and the phone sync ignore them.
        User user = userDao.findByLoginName(loginName);
        if (user != null && user.isDel()) {
        	user = null;
		}
        return user;
    }

    @Override
    public void delete(User user) {
        userDao.delete(user);
    }

    @Override
    public void register(User user) {
        // Both timestamps get the same moment; the user is inserted first and then cached straight
        // from the User object.
        user.setCreateTime(new Date());
        user.setUpdateTime(new Date());
        user.setLocked(false);
        userDao.insert(user);
        UserCacheManager.save(user);
    }

    @Override
    public boolean exists(String loginName) {
        User user = findByLoginName(loginName);
        if (user != null) {
            return true;
        }
        return false;
    }

    @Override
    public void update(User user) {
        // Only this path stamps updateTime; updateEntity passes the object through untouched.
        user.setUpdateTime(new Date());
        userDao.update(user);
    }


    @Override
    public void updateLastLogin(Long userId) {
        // A bare User carrying just the id and login time is sent to updateEntity.
        User user = new User();
        user.setUserId(userId);
        user.setLastLoginTime(new Date());
        this.updateEntity(user);
    }

    @Override
    public void updateEntity(User user) {
        userDao.updateEntity(user);
    }

    @Override
    public User findUserByOpenid(String openid) {
        User user = userDao.findByOpenId(openid);
        return user;
    }

    @Override
    public Long insert(User local) {
        return userDao.insertReturnId(local);
    }

    @Override
    public List<User> findListById(long id) {
        return userDao.findListById(id);
    }

    @Override
    public List<User> findAll() {
        return userDao.findAllUser();
    }

    @Override
    public void removeBanSpeaking() {
        userDao.removeBanSpeaking();
    }

    /**
     * 给用户发放一张当前有效的优惠券
     */
    @Override
    public void sendUserCoupon(Long userId) {
		Date date = new Date();
		// The coupon campaign is selected by the current date; without one, or without an expiry
		// date, nothing is issued.
		SendCoupon sendCoupon = sendCouponMapper.selectEntity(date);
		if(sendCoupon != null && sendCoupon.getExpiryDate() != null){
			SendUser sendUser = new SendUser();
			sendUser.setCreateTime(date);
			sendUser.setUserId(userId);
			sendUser.setSendCouponId(sendCoupon.getSendCouponId());
			int i = sendUserMapper.insertSelective(sendUser);
			// The coupon entity is created only when exactly one SendUser row was inserted.
			if (i == 1) {
				CouponEntity couponEntity = new CouponEntity(); // 生成优惠券实体类
				couponEntity.setCouponId(sendCoupon.getCouponId());
				couponEntity.setCreateTime(date);
				couponEntity.setStartTime(date);
				couponEntity.setUpdateTime(date);
				couponEntity.setEndTime(DateUtil.getAfterDayDateAno(sendCoupon.getExpiryDate().toString())); // 失效日期
				couponEntity.setUserId(userId);
				couponEntityService.insert(couponEntity); // 插入实体券
				logger.info("用户[{}]获得一张优惠券", userId);
			}
		}
	}
    
    @Override
	public void updateCoin(CacheUser cacheUser, int coin) {
		// coin is a delta applied to the cache first and then to the database; with 100 coins and
		// coin -30 the cache holds 70 and the database is decremented by 30.
		cacheUser.setCoin(cacheUser.getCoin() + coin);
		saveToCache(cacheUser);
		userDao.addUserCoin(cacheUser.getUserId(), coin);
	}
    
    @Override
	public void updateCartNum(CacheUser cacheUser, int cartNum) {
		// Cart count lives only in the cache; no database write happens.
		cacheUser.setCartNum(cartNum);
		saveToCache(cacheUser);
	}
    
    @Override
    @Transactional
    public void updateVip(Long userId, Integer points, Vip vip) {
    	VipRecord vipRecord = new VipRecord();
    	vipRecord.setPoints(points);
    	vipRecord.setUserId(userId);
    	vipRecord.setVipId(vip.getId());
    	vipRecordService.insert(vipRecord);
    	userDao.updateVip(userId, vip);
	}

	@Override
	public void syncToDatabase(CacheUser cacheUser) {
		userDao.syncToDatabase(cacheUser);
	}

	@Override
	public void syncChangeMobile() {
		Date now = new Date();
		// The window starts a year back unless Redis holds the previous run's end time in
		// milliseconds.
		Date start = DateUtils.getDateAfter(now, -365);
		String lastSyncTime = RedisManager.get("ccs.phone:change:synctime", "");
		if (!"".equals(lastSyncTime)) {
			start = new Date(Long.parseLong(lastSyncTime));
		}
		List<CcsChangePhone> list = CcsUtil.clerkChangePhoneList(start, now);
		// With an empty list the stored sync time is left unchanged, so the next run queries from
		// the same start.
		if (list.size() > 0) {
			Jedis jedis = null;
			try {
				jedis = RedisManager.getJedis();
				for(int i=0; i<list.size(); i++) {
					CcsChangePhone item = list.get(i);
					String oldMobile = item.getOldMobile().trim();
					String newMobile = item.getNewMobile().trim();
					// Numbers are compared after trimming; entries whose old and new numbers match
					// are skipped entirely.
					if (!oldMobile.equals(newMobile)) {
						Warner.send(oldMobile + "=>" + newMobile);
						User user = findByLoginName(oldMobile);
						if (user != null) {
							Long userId = user.getUserId();
							// The cached copy is renamed in both the shared and the local cache
							// before the database row changes.
							CacheUser cacheUser = UserCacheManager.get(userId, jedis);
							if (cacheUser != null) {
								cacheUser.setPhone(newMobile);
								cacheUser.setLoginName(newMobile);
								UserCacheManager.save(cacheUser);
								LocalUserCacheManager.save(cacheUser);
							}
							user.setPhone(newMobile);
							user.setLoginName(newMobile);
							// If another live user already owns the new number, that user is
							// renamed to the new number followed by four random digits and marked
							// deleted, so the moved account can take the login name.
							User repeatUser = findByLoginName(newMobile);
							if (repeatUser != null) {
								String phoneString = newMobile + StringUtils.getRandomNumString(4);
								repeatUser.setPhone(phoneString);
								repeatUser.setLoginName(phoneString);
								repeatUser.setDel(true);
								userDao.changePhone(repeatUser);
								CacheUser repeatCacheUser = UserCacheManager.get(repeatUser.getUserId(), jedis);
								if (repeatCacheUser != null) {
									repeatCacheUser.setDel(true);
									repeatCacheUser.setPhone(phoneString);
									repeatCacheUser.setLoginName(phoneString);
									UserCacheManager.save(repeatCacheUser);
									LocalUserCacheManager.save(repeatCacheUser);
									Warner.send("重复手机号" + repeatUser.getUserId());
								}
							}
							// The moved user is written after any clash is cleared, and its
							// sessions are then kicked through UcSimulator.
							userDao.changePhone(user);
							UcSimulator.kick("MAC", userId);
							logger.info("{} - {} - {}", i, newMobile, oldMobile);
						}
					}
				}
				// The sync time is stored only after the whole loop finishes; an exception leaves
				// it unchanged, so the same window is queried again.
				RedisManager.set("ccs.phone:change:synctime", String.valueOf(now.getTime()));
				Warner.send("同步手机号码" + list.size());
			} finally {
				// The borrowed Jedis connection is closed whether or not the loop failed.
				if(null != jedis){
					jedis.close();
				}
			}
		}
	}

	@Override
	public void onConsumeListener(Long userId) {
		if (userId != null) {
			ConsumeStats stats = consumeStatsService.stats(userId);
			if (stats == null) {
				logger.error("USER  {} stats is null", userId);
				return;
			}
			List<Vip> vips = vipService.findAll();
			// With thresholds 0, 1000 and 5000, the reversed order is 5000, 1000, 0; 1200 points
			// match the 1000 tier because <= is used here.
			Collections.reverse(vips);
			Vip matchVip = null;
			for(Vip vip : vips) {
				if (vip.getThreshold() <= stats.getPoints()) {
					matchVip = vip;
					break;
				}
			}
			logger.info("user {} match vip {}", userId, matchVip == null ? null : matchVip.getId());
			// A tier with id 0 is never applied, and the level only rises: the cache is changed
			// only when its vipId is below the matched id.
			if (matchVip != null && matchVip.getId() > 0) {
				CacheUser cacheUser = getFromCache(userId);
				if (cacheUser == null) {
					return;
				}
				logger.info("user {} cache vip {}", userId, cacheUser.getVipId());
				if (cacheUser.getVipId() < matchVip.getId()) {
					cacheUser.setVipId(matchVip.getId());
					cacheUser.setVipDiscount(matchVip.getDiscount());
					// The cache is saved before updateVip writes the database record and user row,
					// and the push follows both.
					UserCacheManager.save(cacheUser);
					
					updateVip(userId, stats.getPoints(), matchVip);
					
					SystemPusher.changeVip(userId, matchVip);
				}
			}
		}
	}

	@Override
	@Transactional
	public Vip improve(ImproveDto improveDto) {
		Assert.notNull(improveDto.getBirthday(), "生日不能为空");
		Assert.notNull(improveDto.getGender(), "性别不能为空");
		
		Long userId = UcManager.getLongUserId();
		User user = get(userId);
		// The flag is read before any edits; tier matching runs only when isOptimize() was false.
		boolean optimize = user.isOptimize();
		
		user.setBirthday(improveDto.getBirthday());
		user.setRealName(improveDto.getRealName());
		user.setGender(improveDto.getGender());
		user.setSign(improveDto.getSign());

		if (!optimize) {
			ConsumeStats stats = consumeStatsService.stats(userId);
			if (stats != null) {
				List<Vip> vips = vipService.findAll();
				Collections.reverse(vips);
				Vip matchVip = null;
				for(Vip vip : vips) {
					// A strict < is used here, so 1000 points against a 1000 threshold fall to the
					// next lower tier.
					if (vip.getThreshold() < stats.getPoints()) {
						matchVip = vip;
						break;
					}
				}
				if (matchVip != null && matchVip.getId() > 0) {
					user.setVipId(matchVip.getId());
					user.setVipDiscount(matchVip.getDiscount());
					user.setLotteryTicket(matchVip.getLotteryTicket());
					user.setTotalLotteryTicket(matchVip.getLotteryTicket());
					user.setVipBeginTime(new Date());
					// The VIP period lasts the tier's days from now, and the lottery ticket counts
					// are set to the tier's allowance.
					user.setVipExpireAt(DateUtils.getAfter(new Date(), matchVip.getDays()));
					update(user);
					
					VipRecord vipRecord = new VipRecord();
			    	vipRecord.setPoints(stats.getPoints());
			    	vipRecord.setUserId(userId);
			    	vipRecord.setVipId(matchVip.getId());
			    	vipRecordService.insert(vipRecord);
			    	
			    	CacheUser cacheUser = getFromCache(userId);
			    	if (cacheUser != null) {
						cacheUser.setVipId(matchVip.getId());
						cacheUser.setVipDiscount(matchVip.getDiscount());
						UserCacheManager.save(cacheUser);
					}
			    	
					// A matched tier is returned after the row, record and cache are written;
					// otherwise the profile fields alone are saved and null is returned.
					return matchVip;
				}
			}
		}
		
		update(user);
		return null;
	}

	@Override
	public void dealVipExpire() {
		List<User> users = userDao.findVipExpire();
		List<Vip> vips = vipService.findAll();
		// indexMap maps each VIP id to its position in findAll order, so a user's current tier can
		// be found by id.
		Map<Integer, Integer> indexMap = new HashMap<>();
		List<Vip> reverseVips = new ArrayList<>();
		for(int i=0; i<vips.size(); i++) {
			indexMap.put(vips.get(i).getId(), i);
			reverseVips.add(vips.get(i));
		}
		Collections.reverse(reverseVips);
		for(User user : users) {
			int oldVipId = user.getVipId();
			int idx = indexMap.get(oldVipId);
			Vip curVip = vips.get(idx);
			
			Long userId = user.getUserId();
			ConsumeStats stats = consumeStatsService.stats(userId);
			if (stats == null) {
				logger.error("USER  {} stats is null", userId);
				continue;
			}
			
			// By default an expired user drops one position; if the points still reach the current
			// threshold, the highest tier below the points (strict <) is chosen instead.
			Vip vip = vips.get(idx - 1);
			if (stats.getPoints() >= curVip.getThreshold()) {
				for(Vip item : reverseVips) {
					if (item.getThreshold() < stats.getPoints()) {
						vip = item;
						break;
					}
				}
			}

			user.setVipId(vip.getId());
			user.setVipDiscount(vip.getDiscount());
			user.setTotalLotteryTicket(vip.getLotteryTicket());
			user.setVipBeginTime(new Date());
			// Tier id 0 carries no expiry; any other tier runs for its days from now.
			if (vip.getId() == 0) {
				user.setVipExpireAt(null);
			} else {
				user.setVipExpireAt(DateUtils.getAfter(new Date(), vip.getDays()));
			}
			update(user);
			
			VipRecord vipRecord = new VipRecord();
	    	vipRecord.setPoints(stats.getPoints());
	    	vipRecord.setUserId(user.getUserId());
	    	vipRecord.setVipId(vip.getId());
	    	vipRecordService.insert(vipRecord);
	    	
	    	// Each user gets a database update, a VipRecord and, when cached, a cache update.
	    	CacheUser cacheUser = getFromCache(userId);
	    	if (cacheUser != null) {
				cacheUser.setVipId(vip.getId());
				cacheUser.setVipDiscount(vip.getDiscount());
				UserCacheManager.save(cacheUser);
			}
		}
		
	}

	@Override
	public void decrLotteryTicket(long userId, int number) {
		userDao.decrLotteryTicket(userId, number);
	}

	@Override
	public BigDecimal getVipDiscount(Long userId) {
		BigDecimal vipDiscount = null;
		// A VIP discount is used only when the request's discount type is 1; otherwise, or when
		// none is stored, BigDecimal.TEN is returned.
		if (RequestUtils.getDiscountType() == 1) {
			if (userId != null) {
				CacheUser cacheUser = getFromCache(userId);
				vipDiscount = cacheUser.getVipDiscount();
			}
		}
		if (vipDiscount == null) {
			vipDiscount = BigDecimal.TEN;
		}
		return vipDiscount;
	}
	
	@Override
	public BigDecimal getVipDiscount(CacheUser cacheUser) {
		BigDecimal vipDiscount = null;
		if (RequestUtils.getDiscountType() == 1) {
			if (cacheUser != null) {
				vipDiscount = cacheUser.getVipDiscount();
			}
		}
		if (vipDiscount == null) {
			vipDiscount = BigDecimal.TEN;
		}
		return vipDiscount;
	}
	
	@Override
	public Integer getVipId(Long userId) {
		// Outside discount type 1 the tier id reported is 0 whatever the user's actual level.
		if (RequestUtils.getDiscountType() == 1) {
			CacheUser cacheUser = getFromCache(userId);
			return cacheUser.getVipId();
		}
		return 0;
	}

	@Override
	public void resetLotteryTicket() {
		userDao.resetLotteryTicket();
	}

	@Override
	public void sendBirthdayCoupon() {
		List<User> users = userDao.findByBirthMonth();
		List<Coupon> coupons = couponService.findList("BD");
		// Coupons of type "BD" are keyed by unionId and matched to each user's vipId; with
		// duplicate unionIds the last one listed wins.
		Map<Integer, Coupon> couponMap = new HashMap<>();
		for(Coupon coupon : coupons) {
			couponMap.put(coupon.getUnionId(), coupon);
		}
		for(User user : users) {
			Coupon coupon = couponMap.get(user.getVipId());
			Date date = new Date();
			// The end time is moved to 23:59:59.999 of the day expiryDate days ahead, so a 7-day
			// coupon lasts through the whole seventh day.
			Date endTime = DateUtils.getAfter(date, coupon.getExpiryDate());
			Calendar cal = Calendar.getInstance();
			cal.setTime(endTime);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			endTime = cal.getTime();

			CouponEntity couponEntity = new CouponEntity(); // 生成优惠券实体类
			couponEntity.setCouponId(coupon.getCouponId());
			couponEntity.setCreateTime(date);
			couponEntity.setStartTime(date);
			couponEntity.setUpdateTime(date);
			couponEntity.setEndTime(endTime); // 失效日期
			couponEntity.setUserId(user.getUserId());
			couponEntityService.insert(couponEntity); // 插入实体券

			// The greeting template is fetched once per user and stored per user id in
			// BirthdayCacheManager.
			String congratulation = sysConfigService.getBirthdayCongratulation();
			// The names are inserted literally. A missing name is replaced by an empty string.
			congratulation = congratulation
				.replace("{real_name}", user.getRealName() == null ? "" : user.getRealName())
				.replace("{nick_name}", user.getNickName() == null ? "" : user.getNickName());
			BirthdayCacheManager.save(user.getUserId(), congratulation);
		}
	}

	@Override
	public void checkConsume() {
		// 70,000 ms is 70 seconds; each user with consumption since then is re-evaluated, and
		// onConsumeListener only ever raises a level.
		Date beginTime = DateUtils.after(new Date(), - 70000L);
		List<Long> userids = userDao.getConsumeUserIds(beginTime);
		for(Long userId : userids) {
			onConsumeListener(userId);
		}
	}

	@Override
	public User findByWeapp(String weappOpenId) {
		return userDao.findByWeapp(weappOpenId);
	}

	@Override
	public void clearCredit() {
		userDao.clearCredit();
	}

	@Override
	public void clearSignAgreement() {
		Map<String, Object> query = new HashMap<>();
		query.put("isSignAgreement", true);
		List<User> users = userDao.findList(query);
		for(User user : users) {
			// Each user is checked inside its own try, so one failing verification is logged and
			// the batch continues.
			try {
				boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(user.getPhone());
				if (!isSignAgreement) {
					logger.info("签约已取消：{}({}) => {}", user.getLoginName(), user.getUserId(), user.getPhone());

					CacheUser cacheUser = UserCacheManager.get(user.getUserId());
					if (cacheUser != null) {
						cacheUser.setIsSignAgreement(false);
						UserCacheManager.save(cacheUser);
					}
					// The cache flag is cleared first, then the database through a partial User
					// holding only the id and flag.
					User updater = new User();
					updater.setUserId(user.getUserId());
					updater.setIsSignAgreement(false);
					updateEntity(updater);
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void checkSignAgreement() {
		// One hour back; users still unsigned who logged in or synced since then are verified, and
		// any now signed are queued rather than updated here.
		Date date = DateUtils.before(new Date(), 3600 * 1000);
		Map<String, Object> query = new HashMap<>();
		query.put("isSignAgreement", false);
		query.put("lastLoginTime", date);
		List<User> users = userDao.findList(query);
		for(User user : users) {
			boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(user.getPhone());
			if (isSignAgreement) {
				logger.info("已签约：{}", user.getUserId());
				UserCacheManager.appendSignAgreementQueue(user.getUserId());
			}
		}
		// The second query repeats the check by sync time, so a user matching both may be queued
		// twice.
		query = new HashMap<>();
		query.put("isSignAgreement", false);
		query.put("syncTime", date);
		users = userDao.findList(query);
		for(User user : users) {
			boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(user.getPhone());
			if (isSignAgreement) {
				logger.info("已签约：{}", user.getUserId());
				UserCacheManager.appendSignAgreementQueue(user.getUserId());
			}
		}
	}

}
