/*
 * Contract for administrative areas: lists by level, all cities, the children of a parent id, and
 * a TreeNode tree for a given level.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.SysArea;
import com.crawler.horien.vo.TreeNode;

import java.util.List;

/**
 * 区域
 */
public interface SysAreaService {


    /**
     * 根据区域的级别查找对应区域的集合
     * @param level  0省级  1市级  2县区级
     * @return
     */
    List<SysArea> findByType(Integer level);

    List<SysArea> findAllCities();

    List<SysArea> findByParentId(String id);

    List<TreeNode> findTree(Integer level);

}
