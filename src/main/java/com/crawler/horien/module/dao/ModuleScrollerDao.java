/*
 * Returns the ModuleScroller records belonging to one module id as a list.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleScroller;

import java.util.List;

import javax.annotation.Resource;

@Resource
public interface ModuleScrollerDao {
    
    List<ModuleScroller> findByModuleId(Long moduleId);
    
}
