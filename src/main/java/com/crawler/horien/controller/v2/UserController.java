/*
 * Serves the signed-in user's account endpoints under version 2 of the user path: wallet, checkout
 * settlement data, home page, membership page, daily check-in, profile update and the stored user
 * record. Each handler reads the user id from UcManager and calls the injected services, which
 * hold all state; the controller keeps none between requests. The home and membership handlers
 * share one level lookup. They scan the level list for the user's current level and the next one
 * above it, then turn the gap between that level's threshold and the user's consumption points
 * into an upgrade balance.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.RedPacketRecordDao;
import com.crawler.horien.dto.user.ImproveDto;
import com.crawler.horien.model.User;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.service.CoinScaleService;
import com.crawler.horien.service.CoinService;
import com.crawler.horien.service.CollectService;
import com.crawler.horien.service.CommunityActivityService;
import com.crawler.horien.service.CommunityActivityUserService;
import com.crawler.horien.service.CouponService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.horien.user.model.ConsumeStats;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.user.service.ConsumeStatsService;
import com.crawler.horien.user.service.VipService;
import com.crawler.horien.vo.SettleVo;
import com.crawler.horien.vo.WalletVo;
import com.crawler.horien.vo.user.CheckIn;
import com.crawler.horien.vo.user.UserHomeVo;
import com.crawler.horien.vo.user.VipHomeVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 用户钱包、个人主页、会员、签到等
 * </p>
 */
@RestController("v2UserController")
@RequestMapping(value = {"v{version}/user"})
@ApiVersion(2f)
public class UserController {
    @Autowired
    private IndentService indentService;
    @Autowired
    private CollectService collectService;
    @Autowired
    private CouponService couponService;
    @Autowired
    private UserService userService;
    @Autowired
    private CommunityActivityService communityActivityService;
    @Autowired
    private CommunityActivityUserService communityActivityUserService;
    @Autowired
    private RedPacketRecordDao redPacketRecordDao;
    @Autowired
    private CoinService coinService;
    @Autowired
    private VipService vipService;
    @Autowired
    private ConsumeStatsService consumeStatsService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private AddressService addressService;
    @Autowired
    private CoinScaleService coinScaleService;

    // Returns the current user's wallet exactly as the user service builds it.
    @RequestMapping(value = "/wallet", method = RequestMethod.GET)
    public WalletVo wallet() {
        Long userId = UcManager.getLongUserId();
        return userService.getWallet(userId);
    }

    // Gathers what the checkout page needs: the wallet, the default address, and how many coins
    // can be turned into money at the current scale.
    @RequestMapping(value = "/settle", method = RequestMethod.GET)
    public SettleVo shppingInfo() {
        Long userId = UcManager.getLongUserId();
        SettleVo settle = new SettleVo();
        WalletVo wallet = userService.getWallet(userId);
        settle.setWallet(wallet);
        settle.setAddress(addressService.findDefault(userId));
        BigDecimal coinScale = coinScaleService.getScale(); // 获取金币兑换比例
        // Coins are truncated to an int, multiplied by the scale and rounded down to whole money,
        // so a scale of 0.07 and 50 coins gives 3.50, which becomes 3.
        BigDecimal exchargeMoney = coinScale.multiply(BigDecimal.valueOf(wallet.getCoin().intValue())).setScale(0, RoundingMode.DOWN); // 金币可兑换金额
        settle.setCoinScale(coinScale);
        settle.setExchargeMoney(exchargeMoney);
        // Stays 0 when the scale is zero or negative, which also keeps the division below from
        // dividing by zero.
        Integer maxExchangeCoin = 0; // 需要多少金币可兑换最大金额
        if (coinScale.compareTo(BigDecimal.ZERO) > 0) {
            // Works the money back into coins, rounding up so those coins reach the full amount: 3
            // / 0.07 is 42.86, so 43 coins are needed.
            maxExchangeCoin = exchargeMoney.divide(coinScale, 0, RoundingMode.UP).intValue();
        }
        settle.setMaxExchangeCoin(maxExchangeCoin);
        return settle;
    }

    // Builds the personal home page from the cached user (coin, points, check-in), the stored user
    // row (profile fields), the level list and counts from several services.
    @RequestMapping(value = "/home", method = RequestMethod.GET)
    public UserHomeVo home(HttpServletRequest request) {
        Long userId = UcManager.getLongUserId();
        CacheUser cacheUser = userService.getFromCache(userId);
        User user = userService.get(userId);
        List<Vip> vips = vipService.findAll();
        Vip curVip = null;
        Vip nextVip = null;
        // 获取下一个升级套餐
        for (Vip vip : vips) {
            // Scans in list order. The entry whose id equals the user's level becomes current, and
            // the first later entry with a larger id becomes next and ends the scan; at the
            // highest level next stays null.
            if (vip.getId().equals(user.getVipId())) {
                curVip = vip;
                continue;
            }
            if (vip.getId() > user.getVipId()) {
                nextVip = vip;
                break;
            }
        }
        // When no entry matches the user's level, the first entry is used as current and the
        // second, if any, as next; an empty level list makes get(0) throw.
        if (curVip == null) {
            curVip = vips.get(0);
            if (vips.size() > 1) {
                nextVip = vips.get(1);
            }
        }
        // Shows the next level's threshold, or the current one when there is no next level.
        int vipThreshold = nextVip != null? nextVip.getThreshold() : curVip.getThreshold();
        ConsumeStats consumeStats = consumeStatsService.stats(userId);
        Integer upgradeBalance = 0;
        if (nextVip != null) {   // 计算距离下一个套餐还差多少积分
            // Points still needed for the next level, clamped at zero: a threshold of 1000 with
            // 750 points gives 250, while 1200 points gives 0.
            upgradeBalance = nextVip.getThreshold() - consumeStats.getPoints();
            if (upgradeBalance < 0) upgradeBalance = 0;
        }

        UserHomeVo userHome = new UserHomeVo();
        userHome.setPortrait(user.getPortrait());
        userHome.setBallotNum(communityActivityService.getCountMyBallots(userId));
        userHome.setBirthday(user.getBirthday());
        userHome.setCheckin(coinService.findCheckIn(cacheUser));
        userHome.setCoin(cacheUser.getCoin());
        userHome.setPoints(cacheUser.getPoints().intValue());
        userHome.setCoupons(couponService.countNumByUser());
        userHome.setFavorite(collectService.countNumByUser());
        userHome.setGender(user.getGender());
        userHome.setLotteryTicket(user.getLotteryTicket());
        userHome.setNickName(user.getNickName());
        userHome.setRealName(user.getRealName());
        userHome.setOrderStats(indentService.countUserOrderGroupByStatus());
        userHome.setSign(user.getSign());
        userHome.setUpgradeBalance(upgradeBalance);
        userHome.setUserId(userId);
        userHome.setVipId(curVip.getId());
        userHome.setVipIcon(curVip.getIcon(Integer.valueOf(2)));
        userHome.setVipIco(curVip.getIcon(Integer.valueOf(0)));
        userHome.setVipName(curVip.getName());
        userHome.setWorks(communityActivityUserService.getMyWorks(userId));
        userHome.setWorksNum(communityActivityUserService.getMyWorksNum(userId));
        userHome.setRedPacket(redPacketRecordDao.sum(userId));
        userHome.setVipThreshold(vipThreshold);
        userHome.setConsumePoints(consumeStats.getPoints());

        return userHome;
    }


    // Builds the membership page with the same level scan and fallback as the home page, and also
    // returns the full level list, the rule text from system config and the expiry time.
    @RequestMapping(value = "/vip", method = RequestMethod.GET)
    public VipHomeVo vipHome(HttpServletRequest request) {
        Long userId = UcManager.getLongUserId();
        CacheUser cacheUser = userService.getFromCache(userId);
        User user = userService.get(userId);
        List<Vip> vips = vipService.findAll();
        Vip curVip = null;
        Vip nextVip = null;
        // 获取下一个升级套餐
        for (Vip vip : vips) {
            if (vip.getId().equals(user.getVipId())) {
                curVip = vip;
                continue;
            }
            if (vip.getId() > user.getVipId()) {
                nextVip = vip;
                break;
            }
        }
        if (curVip == null) {
            curVip = vips.get(0);
            if (vips.size() > 1) {
                nextVip = vips.get(1);
            }
        }
        Integer upgradeBalance = 0;
        if (nextVip != null) {   // 计算距离下一个套餐还差多少积分
            // Consumption stats are fetched here only when a next level exists; at the top level
            // the balance stays 0.
            ConsumeStats consumeStats = consumeStatsService.stats(userId);
            upgradeBalance = nextVip.getThreshold() - consumeStats.getPoints();
            if (upgradeBalance < 0) upgradeBalance = 0;
        }

        // Fetched again outside the block, because the earlier variable is scoped to it, so
        // consumePoints is filled even at the top level.
        ConsumeStats consumeStats = consumeStatsService.stats(userId);
        VipHomeVo vipHome = new VipHomeVo();
        vipHome.setPortrait(user.getPortrait());
        vipHome.setPoints(cacheUser.getPoints().intValue());
        // Unlike the home page, which reads the user row, this ticket value comes from the current
        // level.
        vipHome.setLotteryTicket(curVip.getLotteryTicket());
        vipHome.setNickName(user.getNickName());
        vipHome.setUpgradeBalance(upgradeBalance);
        vipHome.setUserId(userId);
        vipHome.setVipId(curVip.getId());
        vipHome.setVipIcon(curVip.getIcon(Integer.valueOf(1)));
        vipHome.setVipIco(curVip.getIcon(Integer.valueOf(0)));
        vipHome.setVipName(curVip.getName());
        vipHome.setVipDiscount(cacheUser.getVipDiscount());
        vipHome.setLevels(vips);
        vipHome.setRule(sysConfigService.getVipRule());
        vipHome.setConsumePoints(consumeStats.getPoints());
        vipHome.setVipExpireAt(user.getVipExpireAt());
        return vipHome;
    }

    /**
     * 每日签到
     *
     * @return 签到结果
     */
    @RequestMapping(value = "/checkin", method = RequestMethod.POST)
    @ResponseBody
    public CheckIn checkin() {
        // No user id is passed; the coin service's checkIn produces the whole result.
        return coinService.checkIn();
    }

    /**
     * 完善用户信息
     */
    @RequestMapping(value = "/improve", method = RequestMethod.PUT)
    public void improve(@RequestBody ImproveDto improveDto) {
        // The JSON body is bound to ImproveDto and handed to the user service; the handler returns
        // no body.
        userService.improve(improveDto);
    }

    @RequestMapping(value = "/self", method = RequestMethod.GET)
    public User self() {
        // Returns the stored row for the current user as loaded by the user service.
        return userService.get(UcManager.getLongUserId());
    }
}
