/*
 * Serves the signed-in user's account: profile reads and updates, login-name check, registration,
 * the home summary, coin and CCS balances, daily check-in and share, paged points records and
 * coupons, and the coupon push list. The user id comes from UcManager.getLongUserId(). Most
 * balances are read from the cached CacheUser returned by UserService.getFromCache, while the
 * profile update writes the stored User and then copies nickname and portrait into the cache.
 * Paged endpoints call PageHelper.startPage right before their query, which is the call that gets
 * paged.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dao.RedPacketRecordDao;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.dto.UserInfoDTO;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.model.User;
import com.crawler.horien.service.CoinScaleService;
import com.crawler.horien.service.CoinService;
import com.crawler.horien.service.CollectService;
import com.crawler.horien.service.CommunityActivityService;
import com.crawler.horien.service.CommunityActivityUserService;
import com.crawler.horien.service.CouponService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.PointsRecordService;
import com.crawler.horien.service.RegisterService;
import com.crawler.horien.service.UCService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.CouponEntityVo;
import com.crawler.horien.vo.IndentStatusNumVo;
import com.crawler.horien.vo.PointsRecordVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("deprecation")
@RestController
@RequestMapping(value = {"/user", "v{version}/user"})
@ApiVersion(value = 1.0f)
public class UserController {

    @Autowired
    private RegisterService registerService;

    @Autowired
    private IndentService indentService;

    @Autowired
    private CollectService collectService;

    @Autowired
    private CouponService couponService;

    @Autowired
    private PointsRecordService pointsRecordService;

    @Autowired
    private UserService userService;

    @Autowired
    private CoinScaleService coinScaleService;

    @Autowired
    private CoinService coinService;

    @Autowired
    private CommunityActivityService communityActivityService;

    @Autowired
    private CommunityActivityUserService communityActivityUserService;

    @Autowired
    private UCService ucService;

    @Autowired
    private RedPacketRecordDao redPacketRecordDao;

    /**
     * 获取用户信息
     *
     */
    @RequestMapping(method = RequestMethod.GET)
    public User get() {
        // Returns the stored User record, whereas baseInfo returns the cached CacheUser snapshot.
        return userService.get(UcManager.getLongUserId());
    }

    /**
     * 获取用户缓存信息
     *
     */
    @RequestMapping(value = "/baseInfo", method = RequestMethod.GET)
    public CacheUser getBaseInfo() {
        return userService.getFromCache(UcManager.getLongUserId());
    }

    /**
     * 判断用户名是否存在
     *
     */
    @RequestMapping("/exists/{login_name}")
    public SimpleVo exists(@PathVariable("login_name") String loginName) {
        // The service's boolean is wrapped into a SimpleVo for the response.
        return SimpleVo.from(userService.exists(loginName));
    }

    /**
     * 普通注册用户
     *
     */
    @RequestMapping(value = "register", method = RequestMethod.POST)
    public User register(@RequestBody RegisterDto registerDto) {
        // Assert.notNull throws IllegalArgumentException only for null, so empty strings pass. An
        // existing login name is rejected before syncRegister runs.
        Assert.notNull(registerDto.getLoginName(), "\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        Assert.notNull(registerDto.getPassword(), "\u7528\u6237\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        if (userService.exists(registerDto.getLoginName())) {
            throw new SimpleException("\u8be5\u5e10\u53f7\u5df2\u5b58\u5728");
        }
        // 同步注册用户
        return registerService.syncRegister(registerDto);
    }

    /**
     * 更新用户信息
     *
     */
    @RequestMapping(method = RequestMethod.PUT)
    public void update(@RequestBody UserInfoDTO userInfo) {
        // Only non-null fields of the DTO overwrite the stored user. Note that the DTO's loginName
        // is written to the nick name, not to the login name.
        User user = userService.get(UcManager.getLongUserId());
        // The cache holds nickname and portrait but not gender or sign, so only changes to those
        // two trigger a cache rewrite.
        boolean needUpdateCache = false;
        if (userInfo.getGender() != null) {
            user.setGender(userInfo.getGender());
        }
        if (userInfo.getLoginName() != null) {
            user.setNickName(userInfo.getLoginName());
            needUpdateCache = true;
        }
        if (userInfo.getPortrait() != null) {
            user.setPortrait(userInfo.getPortrait());
            needUpdateCache = true;
        }
        if (userInfo.getSign() != null) {
            user.setSign(userInfo.getSign());
        }
        userService.update(user);
        if (needUpdateCache) {
            // The cached entry is read after the database update, its portrait and nickname are
            // overwritten from the updated User, and it is saved back.
            CacheUser cacheUser = userService.getFromCache(Long.valueOf(user.getUserId()));
            cacheUser.setPortrait(user.getPortrait());
            cacheUser.setNickName(user.getNickName());
            userService.saveToCache(cacheUser);
        }
    }

    @Deprecated
    @RequestMapping(value = "/home", method = RequestMethod.GET)
    public Map<String, Object> home(HttpServletRequest request) {
        // The summary holds order counts by status, nickname, portrait, points, coin, collect
        // count, unused coupon count, ballots, works and their count, and the red packet total.
        Map<String, Object> map = new HashMap<String, Object>();

        // 订单
        List<IndentStatusNumVo> statusList = indentService.countUserOrderGroupByStatus();
        map.put("indentNumList", statusList);

        CacheUser user = userService.getFromCache(UcManager.getLongUserId());
        // 用户昵称
        map.put("nickName", user.getNickName());
        // 用户头像
        map.put("portrait", user.getPortrait());
        // 用户积分
        map.put("userPoints", user.getPoints());
        //用户金币
        map.put("userCoin", user.getCoin());

        // 用户收藏数量
        map.put("collectNum", collectService.countNumByUser());

        //未使用优惠券的数量
        map.put("couponNum", couponService.countNumByUser());

        //已得到的投票数量
        map.put("ballotNum", communityActivityService.getCountMyBallots(UcManager.getLongUserId()));

        //我的作品
        map.put("myWorks", communityActivityUserService.getMyWorks(UcManager.getLongUserId()));
        //我的作品数量
        map.put("myWorksNum", communityActivityUserService.getMyWorksNum(UcManager.getLongUserId()));

        //累计获取的红包
        map.put("total", redPacketRecordDao.getTotal(UcManager.getLongUserId()));

        return map;
    }

    /**
     * 获取用户金币信息
     */
    @RequestMapping(value = "/coin", method = RequestMethod.GET)
    public Map<String, Object> indent(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        //用户积分
        CacheUser user = userService.getFromCache(UcManager.getLongUserId());
        map.put("userPoints", user.getPoints());
        //用户可用金币，按100取整
        Integer coin = user.getCoin();
        // Coin is rounded down to a multiple of 100, and anything below 100 counts as 0. Example:
        // 1234 becomes 1200, and 99 becomes 0.
        map.put("userCoin", user.getCoin() < 100 ? 0 : coin - coin % 100);
        //获取当前金币换算价格
        map.put("coinScale", coinScaleService.getScale());
        // The money value is the scale times that rounded coin amount. Example: with a scale of
        // 0.01, 1200 coins give 12.00.
        map.put("coinMoney", coinScaleService.getScale().multiply(BigDecimal.valueOf(user.getCoin() < 100 ? 0 : coin - coin % 100)));

        return map;
    }

    @RequestMapping(value = "/everyday/check", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> check() {
        Map<String, Object> map = coinService.checkSignIn();
        return map;
    }

    @RequestMapping(value = "/everyday/sign", method = RequestMethod.GET)
    @ResponseBody
    @Deprecated
    public Map<String, Object> sign() {
        Map<String, Object> map = coinService.everyDaySignIn();
        return map;
    }

    /**
     * 获取用户积分记录列表
     *
     */
    @RequestMapping(value = "/pointsRecord", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getPointsRecord(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                    @RequestParam(value = "size", defaultValue = "8") Integer size, String status) {
        // page defaults to 1 and size to 8. startPage must come right before
        // findListByUserAndStatus, because PageHelper pages the next query run on the thread.
        // status is a string and may be null.
        PageHelper.startPage(page, size);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UcManager.getLongUserId());
        map.put("status", status);
        List<PointsRecordVo> list = pointsRecordService.findListByUserAndStatus(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /***
     * 优惠券
     * @param page
     * @param size
     * @param status
     */
    @RequestMapping(value = "/coupon/list", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo list(@RequestParam(value = "page", defaultValue = "1") Integer page,
                         @RequestParam(value = "size", defaultValue = "8") Integer size, Integer status, BigDecimal price) {
        Long userId = UcManager.getLongUserId();
        PageHelper.startPage(page, size);
        // Status 1 sorts by useTime and status 2 by endTime, both newest first. Any other status,
        // including null, keeps the service's order, and the equals call avoids unboxing a null.
        if (Integer.valueOf(1).equals(status)) {
            PageHelper.orderBy("useTime desc");
        } else if (Integer.valueOf(2).equals(status)) {
            PageHelper.orderBy("endTime desc");
        }
        // price is passed through and may be null, and the last argument is always null here.
        List<CouponEntityVo> list = couponService.findList(userId, status, price, null);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * 用户获取CCS、贡献值、CCS可兑换、用户积分
     *
     * @param request
     */
    @RequestMapping(value = "/ccs", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getUserCcs(HttpServletRequest request) {
        CacheUser user = userService.getFromCache(UcManager.getLongUserId());
        CcsUser ccsUser = null;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // The CCS figures are looked up by login name. Any exception is printed and the map is
            // still returned, empty if the failure happens before the first put.
            ccsUser = CcsUtil.get(user.getLoginName());

            //CCS累计
            map.put("ccsWinning", ccsUser.getWinning());
            //CCS可兑换
            map.put("ccsConver", ccsUser.getConvertWinning());
            //CCS当前
            map.put("ccsNowWinning", ccsUser.getVaildWinning());
            //贡献值
            map.put("userWinning", user.getWinning());
            //用户积分
            map.put("userPoints", user.getPoints());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @RequestMapping(value = "/everyday/share", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> share() {
        Map<String, Object> map = coinService.everyDayShare();
        return map;
    }


    /**
     * 获取未推送的优惠券
     */
    @RequestMapping(value = "/couponPush/list", method = RequestMethod.GET)
    @ResponseBody
    public List<CouponEntityVo> pushList() {
        Long userId = UcManager.getLongUserId();
        // Cached coupons with isPush 1 are skipped. The rest are collected and marked in a single
        // updateIsPush call. The whole cached list, including coupons already pushed, is returned.
        List<CouponEntityVo> list = couponService.getFromCache(userId);

        List<CouponEntityVo> updatePushList = new ArrayList<CouponEntityVo>();
        for (CouponEntityVo item : list) {
            if (item.getIsPush() == 1) {
                continue;
            }
            updatePushList.add(item);
        }
        // The update is skipped when there is nothing new to mark.
        if (updatePushList.size() > 0) {
            couponService.updateIsPush(updatePushList);
        }

        return list;
    }
}
