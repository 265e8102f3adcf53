/*
 * Looks up coin rules by id through CoinRuleDao, with fixed ids 1 and 4 for the check-in and share
 * rules; CoinRecordServiceImpl uses the same ids for its check-in and share records.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.CoinRuleDao;
import com.crawler.horien.model.CoinRule;
import com.crawler.horien.service.CoinRuleService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 积分规则服务实现
 */
@Service
public class CoinRuleServiceImpl implements CoinRuleService {
    @Resource
    private CoinRuleDao coinRuleDao;

    @Override
    public CoinRule get(Integer id) {
        return coinRuleDao.get(id);
    }

    @Override
    public CoinRule getCheckRule() {
        //签到规则
        return get(1);
    }

    @Override
    public CoinRule getShareRule() {
        //分享规则
        return get(4);
    }


}
