/*
 * Exposes the lucky-draw endpoints: activity lookup, a draw for the logged-in user, a paged list
 * of winners read straight from Redis, order detail, receipt confirmation, and two calls that
 * refresh or read the activity cache. Most handlers pass request data on to
 * LuckydrawActivityService or LuckydrawOrderService. The current user always comes from UcManager,
 * not from the request. The order endpoints compare that user with the order's owner before they
 * show or change anything. Receipt confirmation updates the lucky-draw order first, then the
 * general order that IndentService finds under the same order number.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.CachePrefix;
import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Prize;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.LuckydrawActivityService;
import com.crawler.horien.service.LuckydrawOrderService;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.LuckdrawActivityVo;
import com.crawler.horien.vo.LuckydrawUserVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.DateUtils;
import com.crawler.utils.IpAddressUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * 幸运抽奖
 */
@RestController
@RequestMapping(value = { "/luckydraw", "v{version}/luckydraw" })
@ApiVersion(1.0f)
public class LuckydrawController {

    @Autowired
    private LuckydrawActivityService luckydrawActivityService;
    @Autowired
    private LuckydrawOrderService luckydrawOrderService;
    @Autowired
    private IndentService indentService;

    /**
     * 幸运抽奖活动接口
     *
     * @param dto
     * @return
     */
    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public LuckdrawActivityVo getLuckdrawActivity(@RequestBody SimpleDto dto) {
        return luckydrawActivityService.findActivity(dto);
    }

    /**
     * 抽奖
     *
     * @param id
     * @return
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> draw(@PathVariable("id") Integer id, Long addressId, HttpServletRequest request) {
        // The address is checked before drawing because the service takes it with the draw, along
        // with the caller's user id and client IP.
        if (addressId == null)
            throw new SimpleException("未选择收货地址");
        String ip = IpAddressUtils.getIpAddress(request);
        return luckydrawActivityService.draw(UcManager.getLongUserId(), id, addressId, ip);
    }

    @Deprecated
    @RequestMapping(value = "/userList", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getUserList(@RequestParam(value = "page", defaultValue = "1") Integer page,
            @RequestParam(value = "size", defaultValue = "8") Integer size, String luckdrawActivityId, String userId) {
        // A literal "undefined" from a client counts as no activity id, so it is not echoed back
        // in the response map.
        if ("undefined".equalsIgnoreCase(luckdrawActivityId)) {
            luckdrawActivityId = null;
        }

        Map<String, Object> map = new HashMap<>();
        List<LuckydrawUserVo> list = new ArrayList<>();
        map.put("items", list);
        if (StringUtils.isNotEmpty(luckdrawActivityId)) {
            map.put("luckdrawActivityId", luckdrawActivityId);
        }

        Jedis jedis = null;
        // Redis LRANGE bounds are inclusive. Page 1 with size 8 reads indexes 0..7 and page 3
        // reads 16..23; the page==1 case gives the same 0 as the general formula.
        Integer startIndenx = page == 1 ? 0 : (page - 1) * size;
        Integer endIndex = page * size - 1;
        try {
            jedis = RedisManager.getJedis();

            // The userId parameter only chooses this branch. The list key is built from the
            // logged-in user's id, and each stored JSON entry is parsed directly into a
            // LuckydrawUserVo.
            if (StringUtils.isNotEmpty(userId)) {
                List<String> data = jedis.lrange("userPrize:" + UcManager.getLongUserId(), startIndenx, endIndex);
                if (data.size() > 0) {
                    LuckydrawUserVo vo = null;
                    for (String dto : data) {
                        vo = JSONObject.parseObject(dto, LuckydrawUserVo.class);
                        list.add(vo);
                    }
                }
            } else {
                // Otherwise the activity's winners list is read, and each entry is matched against
                // the activity's cached prize list to fill in the prize name and image.
                List<String> data = jedis.lrange(CachePrefix.LUCKY_USER_BF + luckdrawActivityId, startIndenx, endIndex);
                if (data.size() > 0) {
                    List<Prize> prizes = JSON.parseArray(jedis.get(CachePrefix.PRIZE_LIST + luckdrawActivityId),
                            Prize.class);
                    LuckyDto luckyDto = null;
                    for (String dto : data) {
                        luckyDto = JSON.parseObject(dto, LuckyDto.class);
                        LuckydrawUserVo luckydrawUserVo = null;
                        // An entry that parses to null or has no user id leaves luckydrawUserVo
                        // null, and that null is still added, so items line up one-to-one with the
                        // Redis range.
                        if (luckyDto != null && luckyDto.getUserId() != null) {
                            String time = "";
                            if (luckyDto.getTimeStamp() != null) {
                                String cruentTime = luckyDto.getTimeStamp();
                                // The first eight characters of the timestamp are read as yyyyMMdd
                                // and joined with dashes. A timestamp shorter than eight
                                // characters makes substring throw.
                                time = cruentTime.substring(0, 4) + "-" + cruentTime.substring(4, 6) + "-"
                                        + cruentTime.substring(6, 8);
                            }
                            luckydrawUserVo = new LuckydrawUserVo();
                            // If parsing gives null, including when there was no timestamp and
                            // time is empty, the current time is used instead.
                            luckydrawUserVo
                                    .setCreateTime(DateUtils.toDate(time, "yyyy-MM-dd") == null ? new Date()
                                            : DateUtils.toDate(time, "yyyy-MM-dd"));
                            luckydrawUserVo.setLucky(1);
                            luckydrawUserVo.setPortrait(null);
                            luckydrawUserVo.setNickName(luckyDto.getNickName());
                            Prize prize = null;
                            // The prize is found by a linear search on prize id and the first
                            // match wins. With no match, name and image are set to empty strings
                            // rather than null.
                            for (Prize prize2 : prizes) {
                                if (prize2.getPrizeId().intValue() == luckyDto.getPrizeId().intValue()) {
                                    prize = prize2;
                                    break;
                                }
                            }
                            if (prize == null) {
                                luckydrawUserVo.setPrizeName("");
                                luckydrawUserVo.setImage("");
                            } else {
                                luckydrawUserVo.setPrizeName(prize.getPrizeName());
                                luckydrawUserVo.setImage(prize.getImage());
                            }

                            luckydrawUserVo.setPhone(luckyDto.getLoginName());
                        }

                        list.add(luckydrawUserVo);
                    }
                }
            }

        } finally {
            // Closing in finally returns the connection even when parsing throws.
            if (null != jedis) {
                jedis.close();
            }
        }
        // This puts back the same list instance that was already stored under "items".
        map.put("items", list);

        return map;
    }

    /**
     * 幸运抽奖订单详情
     *
     * @return
     */
    @RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> orderDetail(@PathVariable(value = "id") String id) {
        Map<String, Object> map = new HashMap<>();

        OrderDetailVo vo = luckydrawOrderService.findOrderDetailById(id);
        Long userId = UcManager.getLongUserId();
        // An order owned by another user is nulled out, so it gets the same "no such order" reply
        // as a missing order.
        if (vo != null && (vo.getUserId() == null || !String.valueOf(userId).equals(vo.getUserId().toString()))) {
            vo = null;
        }

        if (vo == null) {
            map.put("code", 0);
            map.put("msg", "没有该订单");
        } else {
            map.put("code", 1);
            map.put("msg", "成功");
            map.put("data", vo);
        }

        return map;
    }

    /**
     * 收货
     *
     * @return
     */
    @RequestMapping(value = "/receive/{num}", method = RequestMethod.GET)
    @ResponseBody
    public void receive(@PathVariable(value = "num") String num) {
        Long userId = UcManager.getLongUserId();
        OrderDetailVo order = luckydrawOrderService.selectByOrderNum(num);
        if (order == null) {
            throw new SimpleException("订单不存在");
        }
        // Owner ids are compared as strings, so ids of different numeric types still match by
        // value.
        if (!userId.toString().equals(order.getUserId().toString())) {
            throw new SimpleException("不能对他人订单进行收货");
        }
        // Only an order in state 1 can be confirmed, and it moves to state 2. A second call then
        // reaches the else branch and fails.
        if (order.getState() == 1) {
            luckydrawOrderService.updateStateByNo(order.getOrderNum(), 2);
            // The general order shares the lucky-draw order's number. If none is found, only the
            // lucky-draw order is updated.
            IndentVo vo = indentService.findByIndentNum(order.getOrderNum());
            if (vo != null) {
                indentService.updateStatus(vo.getIndentId(), 3);
            }
        } else {
            throw new SimpleException("操作失败或已经确认收货");
        }
    }

    /***
     * 更新抽奖活动缓存
     * 
     * @return
     */
    @RequestMapping(value = "/insertRedis", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> insertRedis(Integer id) {
        // The reply is a fixed code 1 whenever updateCache returns without throwing.
        luckydrawActivityService.updateCache(id);
        Map<String, Object> map = new HashMap<>();
        map.put("code", 1);
        map.put("msg", "成功");
        return map;
    }

    @RequestMapping(value = "/getRedis", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getRedis(String id) {
        // The service result is discarded, so the caller only learns that the call did not throw.
        luckydrawActivityService.getRedisLuckyUser(id);
        Map<String, Object> map = new HashMap<>();
        map.put("code", 1);
        map.put("msg", "成功");
        return map;
    }

}
