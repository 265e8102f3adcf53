/*
 * Records coin transactions and summarizes them per rule through CoinRecordDao. find looks up a
 * record by user, rule and date, and findCheckIn and findShare use it with rule ids 1 and 4 and
 * the current time. statsMap indexes the per-rule stats of a user by rule id, and sum reads one
 * rule from it, falling back to a zero count. add runs in a transaction: it inserts the record,
 * then calls UserService.updateCoin with the same amount.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.CoinRecordDao;
import com.crawler.horien.model.CoinRecord;
import com.crawler.horien.service.CoinRecordService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.CoinStats;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 心币明细服务实现
 */
@Service
public class CoinRecordServiceImpl implements CoinRecordService {
    @Resource
    private CoinRecordDao coinRecordDao;

    @Resource
    private UserService userService;

    @Override
    public CoinRecord find(Long userId, Integer coinRuleId, Date date) {
        return coinRecordDao.find(userId, coinRuleId, date);
    }

    @Override
    public CoinRecord findCheckIn(Long userId) {
        //签到规则
        return find(userId, 1, new Date());
    }

    @Override
    public CoinRecord findShare(Long userId) {
        //分享规则
        return find(userId, 4, new Date());
    }

    @Override
    public void insert(CoinRecord coinRecord) {
        coinRecordDao.insert(coinRecord);
    }

    @Override
    public List<CoinStats> stats(Long userId, Date beginCreateTime) {
        return coinRecordDao.stats(userId, beginCreateTime);
    }

    @Override
    public Map<Integer, CoinStats> statsMap(Long userId) {
        Map<Integer, CoinStats> map = new HashMap<>();
        // statsMap always passes a null begin time, unlike direct callers of stats, who may give a
        // start.
        List<CoinStats> items = stats(userId, null);
        for (CoinStats item : items) {
            // If two stats share a rule id, the later one overwrites the earlier.
            map.put(item.getRuleId(), item);
        }
        return map;
    }

    @Override
    public CoinStats sum(Long userId, Integer ruleId) {
        // The full map is built for one lookup, so each call loads every rule's stats for the
        // user.
        Map<Integer, CoinStats> map = statsMap(userId);
        if (map.containsKey(ruleId)) {
            return map.get(ruleId);
        } else {
            // A rule with no records gives a new CoinStats with num 0 instead of null; for
            // example, sum(userId, 4) before any share returns ruleId 4 and num 0.
            CoinStats stats = new CoinStats();
            stats.setRuleId(ruleId);
            stats.setNum(0);
            return stats;
        }
    }

    @Override
    @Transactional
    public void add(CacheUser user, Integer coin, Integer ruleId, String remark) {
        CoinRecord record = new CoinRecord();
        record.setCreateTime(new Date());
        record.setCoin(coin);
        record.setUserId(user.getUserId());
        record.setRemark(remark);
        record.setCoinRuleId(ruleId);
        // The record is written before the balance change, so if the insert throws, updateCoin is
        // never called and the transaction rolls back.
        insert(record);

        //增加用户的心币
        userService.updateCoin(user, coin);
    }
}
