/*
 * Runs the red-packet exchange feature: a home screen with the user's exchange totals, rate,
 * remaining points, options and rules; a POST that turns either a preset option or a raw credit
 * amount into an exchange order; and a cursor-paged list of the user's orders. Both home and
 * exchange first check the navbar switch and then require the cached user to have signed the
 * agreement. Exchange runs under a short per-user Redis lock, checks today's stats against the
 * configured daily count and credit ceiling, and then passes the order to the order service.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.enums.Channel;
import com.crawler.horien.exception.RedPacketException;
import com.crawler.horien.exception.SignAgreementException;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.redpacket.dto.RedPacketExchangeDto;
import com.crawler.horien.redpacket.model.RedPacketExchangeOrder;
import com.crawler.horien.redpacket.pojo.RedPacketExchangeSetting;
import com.crawler.horien.redpacket.pojo.RedPacketExchangeStats;
import com.crawler.horien.redpacket.service.RedPacketExchangeOrderService;
import com.crawler.horien.redpacket.service.RedPacketExchangeService;
import com.crawler.horien.redpacket.vo.RedPacketExchangeHomeVo;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.service.ChannelRuleService;
import com.crawler.horien.sys.service.NavbarService;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.DateUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2RedPacketExchangeController")
@RequestMapping("v{version}/redpacket/exchange")
@ApiVersion(2.0f)
public class RedPacketExchangeController {
	@Autowired
	private RedPacketExchangeService redPacketExchangeService;
	@Autowired
	private RedPacketExchangeOrderService redPacketExchangeOrderService;
	@Autowired
	private SysConfigService sysConfigService;
	@Autowired
	private UserService userService;
	@Autowired
	private ChannelRuleService channelRuleService;
	@Autowired
	private NavbarService navbarService;

	/**
	 * 红包兑换首页。返回规则、兑换选项、兑换统计及剩余积分。
	 */
	@RequestMapping(value="/home", method=RequestMethod.GET)
	public RedPacketExchangeHomeVo home() {
		// The feature switch is checked before any user lookup, so maintenance mode blocks the
		// screen whatever the user's state.
		if(!navbarService.checkRedPacket()) {
			throw new SimpleException("该功能升级维护中");
		}
		Long userId = UcManager.getLongUserId();
		final CacheUser cacheUser = userService.getFromCache(userId);
		// Boolean.TRUE.equals counts a null flag as not signed, so users with no flag recorded are
		// rejected too.
		if(!Boolean.TRUE.equals(cacheUser.getIsSignAgreement())) {
			throw new SignAgreementException();
		}
		
		RedPacketExchangeHomeVo homeVo = new RedPacketExchangeHomeVo();
		
		// This overload takes no date bound, unlike the daily check in exchange() that passes
		// DateUtils.getToday().
		RedPacketExchangeStats stats = redPacketExchangeOrderService.stats(userId, null);
		RedPacketExchangeSetting setting = sysConfigService.getRedPacketExchangeSetting();
		
		homeVo.setExchangedAmount(stats.getAmount());
		homeVo.setExchangedCredit(stats.getCredit());
		// The home screen still renders with a null rate when no setting is configured, whereas
		// exchange() rejects that case.
		homeVo.setExchangeRate(setting != null ? setting.getRate() : null);
		homeVo.setRemainCredit(cacheUser.getPoints().intValue());
		homeVo.setOptions(redPacketExchangeService.findAll());
		homeVo.setRule(channelRuleService.getRule(Channel.redpacketExchange));

		return homeVo;
	}
	
	/**
	 * 兑换红包，按兑换选项或按积分
	 * 
	 * @param exchangeDto
	 */
	@RequestMapping(method=RequestMethod.POST)
	public void exchange(@RequestBody RedPacketExchangeDto exchangeDto) {
		if(!navbarService.checkRedPacket()) {
			throw new SimpleException("该功能升级维护中");
		}
		// At least one of credit or optionId must be sent; when both are sent, the option branch
		// below wins and the credit is used only in the daily-ceiling check.
		if(exchangeDto.getCredit() == null && exchangeDto.getOptionId() == null) {
			throw new RedPacketException("兑换参数错误");
		}
		if(exchangeDto.getCredit() != null && exchangeDto.getCredit() == 0) {
			throw new RedPacketException("请输入需要兑换的积分");
		}
		if(exchangeDto.getOptionId() != null && exchangeDto.getOptionId() == 0) {
			throw new RedPacketException("请输入选择需要兑换的红包");
		}
		Long userId = UcManager.getLongUserId();
		// The key holds the user id, so the lock serialises one user's exchanges and leaves other
		// users' exchanges free to run.
		String lockKey = "REDPACKET:EXCHANGE:" + userId + ":LOCK";
		// A busy lock is rejected at once rather than waited on; it is taken before the try so
		// that the finally block only unlocks a lock this request holds.
		if(!RedisManager.lock(lockKey, 2000)) {
			throw new SimpleException("系统繁忙，请稍后重试");
		}
		try {
			// The user and settings are read inside the lock, so two quick requests cannot both
			// pass the daily checks on the same stats.
			final CacheUser cacheUser = userService.getFromCache(userId);
			if(!Boolean.TRUE.equals(cacheUser.getIsSignAgreement())) {
				throw new SignAgreementException();
			}
			final RedPacketExchangeSetting setting = sysConfigService.getRedPacketExchangeSetting();
			if(setting == null) {
				throw new RedPacketException("后台还未配置兑换比例");
			}
			final RedPacketExchangeStats stats = redPacketExchangeOrderService.stats(userId, null, DateUtils.getToday(), null);
			// With perDayTimes 3, a user who already has 3 orders today is rejected, so at most
			// perDayTimes exchanges succeed per day.
			if(setting.getPerDayTimes() <= stats.getCount()) {
				throw new RedPacketException("今日次数已用完，请改日再来");
			}
			// A null max means no daily credit ceiling; otherwise reaching it exactly already
			// blocks any further exchange that day.
			if(setting.getMax() != null && setting.getMax() <= stats.getCredit()) {
				throw new RedPacketException("今日兑换日限额已达最高\n请改日再来");
			}
			// Applies only to credit requests: with max 1000 and 800 already exchanged today, a
			// request for 300 gives 1100 and is rejected, while 200 passes.
			if(setting.getMax() != null && exchangeDto.getCredit() != null && setting.getMax() < exchangeDto.getCredit() + stats.getCredit()) {
				throw new RedPacketException("积分兑换日上限" + setting.getMax());
			}
			if(exchangeDto.getOptionId() != null) {
				
				redPacketExchangeOrderService.exchange(userId, exchangeDto.getOptionId());
				
			} else if(exchangeDto.getCredit() != null) {
				// The minimum applies only to credit exchanges; option exchanges are left to the
				// order service.
				if(setting.getMin() != null && setting.getMin() > exchangeDto.getCredit()) {
					throw new RedPacketException("最低" + setting.getMin() + "积分起可兑换");
				}
				
				// With rate 0.01 and 1234 credits the amount is 12.34; with rate 0.003 and 1005
				// credits, 3.015 rounds half-up to 3.02.
				BigDecimal amount = setting.getRate().multiply(new BigDecimal(exchangeDto.getCredit())).setScale(2, RoundingMode.HALF_UP);
				
				redPacketExchangeOrderService.exchange(userId, exchangeDto.getCredit(), amount);
			}
		} finally {
			// Runs on success and on every thrown exception, so a failed check never leaves the
			// user locked out.
			RedisManager.unlock(lockKey);
		}
	}
	
    /**
     * 兑换记录
     * 
     * @param status 状态
     * @param lastId 第一次不用传，后续传上批次的id
     * @param size	默认20
     */
    @RequestMapping(value="/order", method=RequestMethod.GET)
    public ItemsVo findRecords(
            @RequestParam(value="status", required=false) Integer status,
            @RequestParam(value="last_id", required=false) Long lastId,
            @RequestParam(value="size", required=false, defaultValue="20") Integer size) {

        // lastId is the cursor from the previous batch and is null on the first call; size falls
        // back to 20.
        List<RedPacketExchangeOrder> items = redPacketExchangeOrderService.findList(UcManager.getLongUserId(), status, size, lastId);

        return new ItemsVo(items);
    }	
}
