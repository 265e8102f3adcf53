/*
 * Reads configuration values by id through a Redis cache backed by SysConfigDao, and builds typed
 * settings from that lookup. get is the single source: the typed getters pass a fixed id to
 * getForEntity, which parses the stored text as JSON into the requested class. getAppDiscount is
 * separate, reading a time-bounded SysParam through SysParamService instead of the config table.
 */
package com.crawler.horien.sys.service.impl;

import com.crawler.horien.config.JacksonObjectMapper;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.redpacket.pojo.RedPacketExchangeSetting;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.shop.vo.ShopActivitySetting;
import com.crawler.horien.sys.dao.SysConfigDao;
import com.crawler.horien.sys.model.SysConfig;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.horien.vo.user.VipRule;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.RequestUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 参数配置实现类
 */
@Service
public class SysConfigServiceImpl implements SysConfigService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    private SysConfigDao sysConfigDao;

    @Autowired
    private SysParamService sysParamService;

    @Override
    public String get(String id) {
        // The cache key is the id prefixed with "sys:config:", so id VIP_RULE is cached under
        // sys:config:VIP_RULE.
        String key = "sys:config:" + id;

        String value = RedisManager.get(key);
        // On a cache miss the DAO is read; an id with no row is not cached, so every later call
        // for it queries the DAO again.
        if (value == null) {
            SysConfig sysConfig = sysConfigDao.get(id);
            if (sysConfig != null) {
                value = sysConfig.getValue();
                RedisManager.set(key, value);
            }
        }
        return value;
    }

    @Override
    public VipRule getVipRule() {
        return getForEntity("VIP_RULE", VipRule.class);
    }

    @Override
    public ShopActivitySetting getShopActivitySetting() {
        return getForEntity("SHOP_ACTIVITY", ShopActivitySetting.class);
    }

    @Override
    public String getBirthdayCongratulation() {
        String value = this.get("BIRTHDAY");
        // A missing setting gives an empty string instead of null.
        return value == null ? "" : value;
    }

    @Override
    public BigDecimal getAppDiscount() {
        // TEN is the result unless discount type 1 applies and a parameter is currently in force.
        BigDecimal appDiscount = BigDecimal.TEN;
        if(RequestUtils.getDiscountType() == 1) {
            SysParam sysParam = sysParamService.getAppDiscount();
            if (sysParam != null) {
                Date now = new Date();
                // Both bounds are inclusive: with begin at 1000 ms and end at 2000 ms, a current
                // time of 2000 ms still takes the parameter value.
                if (sysParam.getValue() != null
                        && now.getTime() >= sysParam.getBeginTime().getTime()
                        && now.getTime() <= sysParam.getEndTime().getTime()) {
                    appDiscount = new BigDecimal(sysParam.getValue());
                }
            }
        }

        return appDiscount;
    }

    @Override
    public RedPacketExchangeSetting getRedPacketExchangeSetting() {
        return this.getForEntity("REDPACKET_EXCHANGE", RedPacketExchangeSetting.class);
    }

    private <T> T getForEntity(String id, Class<T> clazz) {
        String value = this.get(id);
        // An absent setting gives null without attempting a parse.
        if (value == null) return null;

        return parse(value, clazz);
    }

    /**
     * Deserializes JSON with a new JacksonObjectMapper on each call; malformed text is logged and
     * yields null, so callers get the same null as for a missing setting.
     */
    private <T> T parse(String value, Class<T> clazz) {
        ObjectMapper objectMapper = new JacksonObjectMapper();
        try {
            return objectMapper.readValue(value, clazz);
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }
}
