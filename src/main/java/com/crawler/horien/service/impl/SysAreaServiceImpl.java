/*
 * Serves area lists straight from SysAreaDao and builds a nested id/name tree of areas down to a
 * requested depth, caching that tree in Redis as JSON under one key per depth. findTree tries the
 * cache first and, only on a miss, walks the areas recursively from parent id "86" through
 * buildByParentId, issuing one findByParentId query per visited area.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.SysAreaDao;
import com.crawler.horien.model.SysArea;
import com.crawler.horien.service.SysAreaService;
import com.crawler.horien.vo.TreeNode;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SysAreaServiceImpl implements SysAreaService {

    @Resource
    private SysAreaDao sysAreaDao;

    @Override
    public List<SysArea> findByType(Integer type)  {
        return sysAreaDao.findByType(type);
    }

    @Override
    public List<SysArea> findAllCities() {
        // Uses the fixed type 3, so the result is exactly what the type query returns for it.
        return findByType(3);
    }

    @Override
    public List<SysArea> findByParentId(String parentId) {
        return sysAreaDao.findByParentId(parentId);
    }

    @Override
    public List<TreeNode> findTree(Integer depth) {
        // A null depth falls back to 3, and the depth is part of the cache key, so each depth is
        // cached separately.
        depth = depth == null ? 3 : depth;
        String key = "REGION:DEPTH:" + depth;
        String result = RedisManager.get(key);
        List<TreeNode> items = null;
        if(result != null) {
            items = BeanUtils.parseList(result, TreeNode.class);
        }
        // Also rebuilds when the cached text parses to null; an empty cached list is returned as
        // is.
        if(items == null) {
            items = buildByParentId("86", 1, depth);
            RedisManager.set(key, BeanUtils.toJSONString(items));
        }
        return items;
    }

    private List<TreeNode> buildByParentId(String parentId, Integer currentDeepness, Integer deepness) {
        List<SysArea> list = findByParentId(parentId);
        List<TreeNode> nodes = new ArrayList<>();
        TreeNode treeNode;
        for(SysArea area : list) {
            treeNode = new TreeNode();
            treeNode.setId(area.getId());
            treeNode.setName(area.getName());
            // Recursion stops at the requested depth: with depth 2, top-level areas get children,
            // while those children never have setChildren called.
            if(currentDeepness < deepness) {
                treeNode.setChildren(buildByParentId(area.getId(), currentDeepness + 1, deepness));
            }
            nodes.add(treeNode);
        }
        return nodes;
    }
}
