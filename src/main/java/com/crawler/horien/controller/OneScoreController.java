/*
 * Handles one-score issues: listing issues by the caller's city and province, showing an issue
 * with its lucky user and next issue, joining an issue, and listing the caller's records. It also
 * shows rules, order detail and receipt confirmation. Join is the only call that changes stock:
 * under a per-issue Redis lock it checks that the issue is open and has room, then hands the
 * purchase to OneScoreService.buy. The order endpoints compare the logged-in user from UcManager
 * with the order owner. Receipt updates the order, then the general order with the same number
 * through IndentService.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.OneScoreIssue;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.model.Rule;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.OneScoreService;
import com.crawler.horien.service.RuleService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OneScoreOrderVo;
import com.crawler.horien.vo.OneScoreVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.RuleVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 一元战车
 */
@RestController
@RequestMapping(value = {"/oneScore", "v{version}/oneScore","v{version}/oneScores"})
@ApiVersion(1.0f)
public class OneScoreController {

    @Autowired
    private OneScoreService oneScoreService;
    @Autowired
    private IndentService indentService;
    @Autowired
    private RuleService ruleService;
    @Autowired
    private UserService userService;

    /**
     * 一元战车列表
     *
     * @return
     */
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo getList(@RequestBody SimpleDto dto) {
        // City and province come from the locally cached profile of the logged-in user and are
        // used as filters for the list query.
        CacheUser user = LocalUserCacheManager.get(UcManager.getLongUserId());

        Map<String, Object> map = new HashMap<>();
        // startPage applies to the next query on this thread, so filling the map before findList
        // does not use it up.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        map.put("city",user.getCity());
        map.put("province",user.getProvince());

        List<OneScoreVo> list = oneScoreService.findList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * 一元战车活动详情
     *
     * @param id
     * @return
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> get(@PathVariable(value = "id") Integer id) {

        Map<String, Object> map = new HashMap<>();
        OneScoreVo vo = oneScoreService.findByIssueId(id);

        if (vo == null) {
            map.put("code", 0);
            map.put("msg", "没有该活动或活动未开始");
        } else {
            map.put("code", 1);
            map.put("msg", "成功");

            // A single-issue activity or a first issue has no earlier issue, so a lucky user is
            // shown only once this issue's state is 1.
            if (vo.getTotalIssue() == 1 || vo.getIssueNumber() == 1) {
                if (vo.getState() == 1) {
                    // The issue record supplies the getJiashuju value that is passed on to
                    // findLuckyUser.
                    OneScoreIssue oneScoreIssue = oneScoreService.findIsJiaSuJu(vo.getOneScoreId().toString(), vo.getIssueNumber());
                    vo.setLuckyUser(oneScoreService.findLuckyUser(vo.getOneScoreId(), vo.getIssueNumber(), oneScoreIssue.getJiashuju()));
                }
            } else {
                // For later issues the lucky user comes from this issue when its state is 1,
                // otherwise from the previous issue. For example, issue 3 of 5 in state 0 shows
                // the lucky user of issue 2.
                if (vo.getIssueNumber() > 1) {
                    if (vo.getState() == 1) {
                        OneScoreIssue oneScoreIssue = oneScoreService.findIsJiaSuJu(vo.getOneScoreId().toString(), vo.getIssueNumber());
                        vo.setLuckyUser(oneScoreService.findLuckyUser(vo.getOneScoreId(), vo.getIssueNumber(), oneScoreIssue.getJiashuju()));
                    } else {
                        OneScoreIssue oneScoreIssue = oneScoreService.findIsJiaSuJu(vo.getOneScoreId().toString(), vo.getIssueNumber() - 1);
                        vo.setLuckyUser(oneScoreService.findLuckyUser(vo.getOneScoreId(), vo.getIssueNumber() - 1, oneScoreIssue.getJiashuju()));
                    }
                }
            }

            // When this issue has state 1 and more issues remain, for example issue 3 of 5, the
            // reply also carries the id and number of the issue returned by selectNewIsseId.
            if (vo.getState() == 1 && vo.getTotalIssue() > vo.getIssueNumber()) {
                OneScoreIssue oneScoreIssue = oneScoreService.selectNewIsseId(vo.getOneScoreId());
                vo.setNewIssueId(oneScoreIssue.getOneScoreIssueId());
                vo.setNewIssueNum(oneScoreIssue.getIssueNumber());
            }

            map.put("data", vo);
        }

        return map;
    }

    /**
     * 参与夺宝战车
     *
     * @param id
     * @return
     */
    @RequestMapping(value = "join/{id}", method = RequestMethod.POST)
    @ResponseBody
    public synchronized Map<String, Object> join(@PathVariable(value = "id") Integer id, @RequestBody OrderDto dto,
                                                 HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();

        // Spring's Assert throws IllegalArgumentException with the given message when quantity or
        // address is missing, before any lock is taken.
        Assert.notNull(dto.getGoodsNum(), "请选择购买数量");
        Assert.notNull(dto.getAddressId(), "请选择收货地址");
        // The synchronized method serializes joins within this controller instance. The Redis lock
        // is keyed by issue id with 10000 passed as its timeout, and a failed lock is reported as
        // busy instead of waited on.
        String lockKey = "ONE:SCORE:" + id + ":lock";
        if (!RedisManager.lock(lockKey, 10000)) {
            throw new SimpleException("系统繁忙，请稍后重试");
        }

        try {
            OneScoreVo vo = oneScoreService.findByIssueId(id);
            // State 1 counts as ended, so a finished issue cannot be joined.
            if (vo == null || vo.getState() == 1) {
                throw new SimpleException("活动不存在或已结束");
            }
            // Rejects a purchase that would go past the total. With total 100 and 95 joined, 6 is
            // refused (100 < 101) and 5 is accepted (100 < 100 is false).
            if (vo.getTotalPerson() < (vo.getJoinPerson() + dto.getGoodsNum())) {
                throw new SimpleException("剩余数量不足购买，请调整数量重新购买");
            }

            // The map returned by buy replaces the empty one, and code and msg are added to it.
            map = oneScoreService.buy(vo, dto, request);
            map.put("code", 1);
            map.put("msg", "成功");
        } finally {
            // Unlocking in finally frees the lock even when the checks or buy throw.
            RedisManager.unlock(lockKey);
        }

        return map;
    }

    /**
     * 我的一元战车活动记录
     *
     * @return
     */
    @RequestMapping(value = "/record", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo record(@RequestBody SimpleDto dto) {
        // Paging is set first so that it attaches to findRecordList, the next query run.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UcManager.getLongUserId());
        List<OneScoreOrderVo> list = oneScoreService.findRecordList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * 查看一元战车规则
     *
     * @return
     */
    @RequestMapping(value = "/rule/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> rule(@PathVariable(value = "id") String id) {
        Map<String, Object> map = new HashMap<>();

        // A non-numeric id makes Integer.valueOf throw NumberFormatException before any lookup.
        Rule rule = ruleService.selectByPrimaryKey(Integer.valueOf(id));

        if (rule == null) {
            map.put("code", 0);
            map.put("msg", "没有该规则");
        } else {
            // Only the rule id and content are copied into the reply.
            RuleVo vo = new RuleVo();
            vo.setRuleId(rule.getRuleId());
            vo.setContent(rule.getContent());
            map.put("code", 1);
            map.put("msg", "成功");
            map.put("data", vo);

        }

        return map;
    }

    /**
     * 一元战车订单详情
     *
     * @return
     */
    @RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> orderDetail(@PathVariable(value = "id") String id) {
        Map<String, Object> map = new HashMap<>();

        OrderDetailVo vo = oneScoreService.findOrderDetailById(id);
        Long userId = UcManager.getLongUserId();
        // An order owned by another user, or one with no owner, is answered exactly like a missing
        // order.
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
        OneScoreOrderVo order = oneScoreService.selectByOrderNum(num);
        if (order == null) {
            throw new SimpleException("订单不存在");
        }
        if (!userId.toString().equals(order.getUserId().toString())) {
            throw new SimpleException("不能对他人订单进行收货");
        }
        // Only state 1 can move to state 2. The general order with the same number, if one is
        // found, is set to status 3.
        if (order.getState() == 1) {
            oneScoreService.updateStateByNo(order.getOrderNumber(), 2);
            IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
            if (vo != null) {
                indentService.updateStatus(vo.getIndentId(), 3);
            }
        } else {
            throw new SimpleException("操作失败或已经确认收货");
        }
    }
}
