/*
 * Serves banner and advertisement data. getBannerList reads a cached JSON banner list from Redis
 * for the default view and for showType 6, and falls back to BannerService otherwise. Each
 * banner's link is then rewritten through EventUtils.convertUrl. getAdvertisement returns the
 * first showType 7 banner with a change marker and a fixed display time.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.service.BannerService;
import com.crawler.horien.util.EventUtils;
import com.crawler.horien.vo.BannerVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.waf.annotations.ApiVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

@RestController
@ApiVersion(value = 1.0F)
@RequestMapping(value = {"/banner", "v{version}/banner"})
public class BannerController {

    @Autowired
    private BannerService bannerService;


    @RequestMapping(value = "list", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getBannerList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                             @RequestParam(value = "size", defaultValue = "10") Integer size,
                                             Integer showType) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null showType is queried as the string "1", while a supplied value is passed as an
        // Integer.
        if (showType == null) {
            map.put("showType", "1");
        } else {
            map.put("showType", showType);
        }
        map.put("status", 1);
        List<BannerVo> bannerList = null;
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            // Only a null showType and showType 6 have Redis keys. For any other value bannerList
            // stays null and the service query below runs.
            if (showType == null) {
                bannerList = JSON.parseArray(jedis.get("horienIndexBanner"), BannerVo.class);
            } else if (showType == 6) {
                bannerList = JSON.parseArray(jedis.get("horienIndexBannerAno"), BannerVo.class);
            }
        } finally {
            // The Jedis connection is closed in finally, so it is released even when reading or
            // parsing throws.
            if (null != jedis) {
                jedis.close();
            }
        }
        // The database is used whenever the cache step produced no list.
        if (bannerList == null) {
            bannerList = bannerService.findBannerList(map);
        }
        for (BannerVo item : bannerList) {
            item.setLink(EventUtils.convertUrl(item.getEventType(), item.getTargetId(), item.getLink()));
        }
        map.put("items", bannerList);
        return map;
    }

    @RequestMapping(value = "/getadvertisement", method = RequestMethod.GET)
    public Map<String, Object> getAdvertisement() {
        Map<String, Object> map = new HashMap<String, Object>();
        /** 广告位，只取第一条 */
        map.put("showType", 7);
        List<BannerVo> list = bannerService.findBannerList(map);
        if (list != null && list.size() != 0) {
            map.put("advertisement", list.get(0));
            // check is the first banner's update time in epoch milliseconds, as text. When there
            // is no banner it is an empty string and advertisement is an empty BannerVo.
            map.put("check", list.get(0).getUpdateTime().getTime() + "");
        } else {
            map.put("advertisement", new BannerVo());
            map.put("check", "");
        }
        // The display time is always 5, whichever branch ran.
        map.put("time", 5);
        return map;
    }
}
