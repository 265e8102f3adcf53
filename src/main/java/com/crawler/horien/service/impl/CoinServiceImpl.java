/*
 * Runs the daily coin rewards, check-in and share, for the current user, whose id comes from
 * UcManager. Each call asks CoinRecordService for an existing record and CoinRuleService for the
 * reward amount. When no record exists, it writes a CoinRecord and credits the rule's coins.
 * everyDaySignIn and everyDayShare credit by editing the cached user and return a status map.
 * checkIn throws on a repeat, credits through userService.updateCoin and returns a CheckIn.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CoinRecord;
import com.crawler.horien.model.CoinRule;
import com.crawler.horien.service.CoinRecordService;
import com.crawler.horien.service.CoinRuleService;
import com.crawler.horien.service.CoinService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.user.CheckIn;
import com.crawler.uc.utils.UcManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CoinServiceImpl implements CoinService {

    @Autowired
    private CoinRuleService coinRuleService;
    @Autowired
    private CoinRecordService coinRecordService;
    @Autowired
    private UserService userService;


    /**
     * Reports without changing anything whether the current user has a check-in record: code "0"
     * when one exists and "1" when not, together with the rule's reward and the cached coin
     * balance.
     */
    @Override
    public Map<String, Object> checkSignIn() {
        Long userId = UcManager.getLongUserId();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("today", "1");
        CoinRecord record = coinRecordService.findCheckIn(userId);
        CoinRule coinRule = coinRuleService.getCheckRule();
        // The returned map is this new one, so it carries only code, msg, getCoin and coinNum.
        map = new HashMap<String, Object>();
        if (record != null) {
            CacheUser user = userService.getFromCache(userId);
            map.put("code", "0");
            map.put("msg", "今日已签到");
            map.put("getCoin", coinRule.getCoinNum());
            map.put("coinNum", user.getCoin());
        } else {
            CacheUser user = userService.getFromCache(userId);
            map.put("code", "1");
            map.put("msg", "今日未签到");
            map.put("getCoin", coinRule.getCoinNum());
            map.put("coinNum", user.getCoin());
        }
        return map;
    }

    /**
     * Deprecated sign-in path. On a first sign-in it adds the rule's coins to the cached user,
     * saves the cache and inserts a CoinRecord under rule id 1. Here code "1" means credited, not
     * "not yet signed in" as it does in checkSignIn.
     */
    @Override
    @Transactional
    @Deprecated
    public Map<String, Object> everyDaySignIn() {
        Long userId = UcManager.getLongUserId();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("today", "1");
        map.put("coinRuleId", 1);
        CoinRecord record = coinRecordService.findCheckIn(userId);
        CoinRule coinRule = coinRuleService.getCheckRule();
        CacheUser cacheUser = userService.getFromCache(userId);
        map = new HashMap<String, Object>();
        if (record != null) {
            map.put("code", "0");
            map.put("msg", "今日已签到");
            map.put("getCoin", coinRule.getCoinNum());
            map.put("coinNum", cacheUser.getCoin());
        } else {
            // The balance is raised in the cached user only: 50 coins plus a rule of 10 stores 60,
            // and the reply's coinNum is that new 60.
            cacheUser.setCoin(cacheUser.getCoin() + coinRule.getCoinNum());
            userService.saveToCache(cacheUser);

            map.put("code", "1");
            map.put("msg", "签到成功");
            map.put("getCoin", coinRule.getCoinNum());
            map.put("coinNum", cacheUser.getCoin());
            record = new CoinRecord();
            record.setCreateTime(new Date());
            record.setCoin(coinRule.getCoinNum());
            record.setUserId(cacheUser.getUserId());
            record.setRemark("每日签到");
            record.setCoinRuleId(1);
            coinRecordService.insert(record);
        }
        return map;
    }

    /**
     * Uses the same flow as everyDaySignIn, but checks with findShare, takes the amount from the
     * share rule and records under rule id 4. A repeat share returns code "0" and leaves the
     * balance untouched.
     */
    @Override
    @Transactional
    public Map<String, Object> everyDayShare() {
        Long userId = UcManager.getLongUserId();
        Map<String, Object> map = new HashMap<String, Object>();
        CoinRecord record = coinRecordService.findShare(userId);
        CoinRule coinRule = coinRuleService.getShareRule();
        CacheUser cacheUser = userService.getFromCache(userId);
        map = new HashMap<String, Object>();
        if (record != null) {
            map.put("code", "0");
            map.put("msg", "今日已分享");
            map.put("getCoin", coinRule.getCoinNum());
            map.put("coinNum", cacheUser.getCoin());
        } else {
            cacheUser.setCoin(cacheUser.getCoin() + coinRule.getCoinNum());
            userService.saveToCache(cacheUser);

            map.put("code", "1");
            map.put("msg", "分享成功");
            map.put("getCoin", coinRule.getCoinNum());
            map.put("coinNum", cacheUser.getCoin());
            record = new CoinRecord();
            record.setCreateTime(new Date());
            record.setCoin(coinRule.getCoinNum());
            record.setUserId(cacheUser.getUserId());
            record.setRemark("每日分享");
            record.setCoinRuleId(4);
            coinRecordService.insert(record);
        }
        return map;
    }

    /**
     * Builds check-in status for a user the caller already holds: status 1 when a check-in record
     * exists, else 0. The coin shown is the balance on the passed object and is not re-read from
     * the cache.
     */
    @Override
    public CheckIn findCheckIn(CacheUser user) {
        Long userId = user.getUserId();
        CoinRecord record = coinRecordService.findCheckIn(userId);
        CoinRule coinRule = coinRuleService.getCheckRule();
        CheckIn checkIn = new CheckIn();
        checkIn.setCoin(user.getCoin());
        checkIn.setReceiveCoin(coinRule.getCoinNum());
        if (record != null) {
            checkIn.setStatus(1);
        } else {
            checkIn.setStatus(0);
        }
        return checkIn;
    }
    @Override
    @Transactional
    public CheckIn checkIn() {
        Long userId = UcManager.getLongUserId();
        CoinRecord record = coinRecordService.findCheckIn(userId);
        if (record != null) {
            throw new SimpleException("今日已签到");
        }
        CoinRule coinRule = coinRuleService.getCheckRule();
        CheckIn checkIn = new CheckIn();
        CacheUser user = userService.getFromCache(userId);
        checkIn.setStatus(1);
        // Coin is read before updateCoin runs, so the reply shows the balance before the credit:
        // with 50 coins and a reward of 10 it reports coin 50 and receiveCoin 10.
        checkIn.setCoin(user.getCoin());
        checkIn.setReceiveCoin(coinRule.getCoinNum());
        record = new CoinRecord();
        record.setCreateTime(new Date());
        record.setCoin(coinRule.getCoinNum());
        record.setUserId(user.getUserId());
        record.setRemark("每日签到");
        record.setCoinRuleId(1);
        coinRecordService.insert(record);
        userService.updateCoin(user, coinRule.getCoinNum());
        return checkIn;
    }
}
