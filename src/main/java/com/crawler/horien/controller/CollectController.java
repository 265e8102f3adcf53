/*
 * Manages the current user's favourites. Every operation except the batch delete keys on the user
 * id from UcManager. getList returns a paged list of either collected goods or collected community
 * works, depending on type. The single-item save and delete and the batch delete pass an id and
 * type through to CollectService; delete sends isDel set to "1" rather than a separate removal
 * call.
 */
package com.crawler.horien.controller;

import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.CollectService;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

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

/**
 * 收藏
 */
@RestController
@ApiVersion(value = 1.0F)
@RequestMapping(value = {"/collect", "v{version}/collect"})
public class CollectController {
    @Autowired
    private CollectService collectService;

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                            @RequestParam(value = "size", defaultValue = "8") Integer size,
                            Integer type) {
        // PageHelper.startPage must come right before the first query so that the query is paged;
        // PageInfo then reads the page data from the returned list.
        PageHelper.startPage(page, size);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UcManager.getLongUserId());
        PageInfo pageInfo = null;
        // A type of null or 0 lists collected goods; any other value lists collected community
        // works.
        if (type == null || type == 0) {
            List<GoodsVo> list = collectService.findList(map);
            pageInfo = new PageInfo(list);
        } else {
            List<CommunityActivityUser> list = collectService.getWorksList(map);
            pageInfo = new PageInfo(list);
        }
        return pageInfo;
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public SimpleVo delete(@PathVariable("id") String id, @RequestParam(value = "type", required = false, defaultValue = "0") Integer type) {
        Map<String, Object> map = new HashMap<>();
        // The user id scopes the deletion to the caller's own favourites.
        map.put("userId", UcManager.getLongUserId());
        map.put("id", id);
        // The record is flagged with isDel "1" instead of being removed by a separate call.
        map.put("isDel", "1");
        map.put("type", type);
        collectService.deleteById(map);
        return SimpleVo.from(true);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.POST)
    @ResponseBody
    public SimpleVo saveCollect(@PathVariable("id") String id, @RequestParam(value = "type", required = false, defaultValue = "0") Integer type) {
        Map<String, Object> map = new HashMap<>();
        // type defaults to 0, matching the goods branch of getList; other values are passed
        // through unchanged.
        map.put("userId", UcManager.getLongUserId());
        map.put("id", id);
        map.put("type", type);
        collectService.saveCollect(map);
        return SimpleVo.from(true);
    }

    @RequestMapping(value = "/delList", method = RequestMethod.DELETE)
    @ResponseBody
    public SimpleVo deletebyIds(String ids, @RequestParam(value = "type", required = false, defaultValue = "0") Integer type) {
        // A null or empty ids string is rejected before any service call.
        if (StringUtils.isNullOrEmpty(ids)) {
            throw new SimpleException("参数错误");
        }
        // ids is handed to the service as a single string, together with type.
        collectService.updateDelByIds(ids,type);
        return SimpleVo.from(true);

    }
}
