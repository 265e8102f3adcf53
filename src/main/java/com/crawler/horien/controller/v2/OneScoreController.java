/*
 * Exposes version-2 one-score activity endpoints for the signed-in user. The list is filtered by
 * the user's cached province and city plus an optional state. The detail view loads an issue and
 * attaches the lucky user of either the current or the previous issue, depending on its state and
 * position. It adds the next issue when more remain and totals how many shares the caller bought
 * in this issue.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.OneScoreIssue;
import com.crawler.horien.service.OneScoreService;
import com.crawler.horien.vo.OneScoreOrderVo;
import com.crawler.horien.vo.OneScoreVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2OneScoreController")
@RequestMapping("v{version}/oneScores")
@ApiVersion(2.0f)
public class OneScoreController {

    @Autowired
    private OneScoreService oneScoreService;

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public ItemsVo findList(@RequestParam(value = "state", required = false) Integer state) {
        // Province and city come from the local user cache, not the request; a null state is put
        // into the filter map as is.
        CacheUser user = LocalUserCacheManager.get(UcManager.getLongUserId());
        Map<String, Object> map = new HashMap<>();
        map.put("city", user.getCity());
        map.put("province", user.getProvince());
        map.put("state", state);
        List<OneScoreVo> list = oneScoreService.findList(map);
        return new ItemsVo(list);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public OneScoreVo get(@PathVariable("id") Integer oneScoreIssueId) {
        OneScoreVo vo = oneScoreService.findByIssueId(oneScoreIssueId);
        if (vo == null) {
            throw new SimpleException("没有该活动或活动未开始");
        } else {
            // A single-issue activity, or the first issue of one, only gets a lucky user while in
            // progress (state 1), taken from the current issue.
            if (vo.getTotalIssue() == 1 || vo.getIssueNumber() == 1) {
                OneScoreIssue oneScoreIssue;
                //刚开始时
                //该活动处于进行中
                if (vo.getState() == 1) {
                    // The issue's jiashuju value is passed on to findLuckyUser together with the
                    // activity id and issue number.
                    oneScoreIssue = oneScoreService.findIsJiaSuJu(vo.getOneScoreId().toString(), vo.getIssueNumber());
                    vo.setLuckyUser(oneScoreService.findLuckyUser(vo.getOneScoreId(), vo.getIssueNumber(), oneScoreIssue.getJiashuju()));
                }
            } else if (vo.getIssueNumber() > 1) {
                //第一期开奖了
                //当前活动是进行中
                if (vo.getState() == 1) {
                    OneScoreIssue oneScoreIssue;
                    oneScoreIssue = oneScoreService.findIsJiaSuJu(vo.getOneScoreId().toString(), vo.getIssueNumber());
                    vo.setLuckyUser(oneScoreService.findLuckyUser(vo.getOneScoreId(), vo.getIssueNumber(), oneScoreIssue.getJiashuju()));
                } else {
                    //当前活动已经结束
                    //显示上一期
                    OneScoreIssue oneScoreIssue;
                    // For an ended issue after the first, the lucky user and its jiashuju value
                    // come from the previous issue, issue number minus one.
                    oneScoreIssue = oneScoreService.findIsJiaSuJu(vo.getOneScoreId().toString(), vo.getIssueNumber() - 1);
                    vo.setLuckyUser(oneScoreService.findLuckyUser(vo.getOneScoreId(), vo.getIssueNumber() - 1, oneScoreIssue.getJiashuju()));
                }

            }

            //进行中且总期数大于当前期数
            if (vo.getState() == 1 && (vo.getTotalIssue() > vo.getIssueNumber())) {
                // Runs only while in progress with more total issues than the current number:
                // issue 2 of 5 gets the next issue's id and number, issue 5 of 5 does not.
                OneScoreIssue oneScoreIssue = oneScoreService.selectNewIsseId(vo.getOneScoreId());
                vo.setNewIssueId(oneScoreIssue.getOneScoreIssueId());
                vo.setNewIssueNum(oneScoreIssue.getIssueNumber());
            }

            Map<String, Object> map = new HashMap<>();
            map.put("userId", UcManager.getLongUserId());
            List<OneScoreOrderVo> list = oneScoreService.findRecords(UcManager.getLongUserId(), oneScoreIssueId);
            // Adds up num across the caller's orders for this issue; with no orders the count
            // stays 0.
            int joinNumber = 0;
            for (OneScoreOrderVo item : list) {
                joinNumber += item.getNum();
            }
            vo.setSelfJoinNumber(joinNumber);
        }
        return vo;
    }


}
