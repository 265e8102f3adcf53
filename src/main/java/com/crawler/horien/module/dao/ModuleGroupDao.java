/*
 * Returns the ModuleGroup records for one module id as a list.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleGroup;

import java.util.List;

import javax.annotation.Resource;

@Resource
public interface ModuleGroupDao {
    
    List<ModuleGroup> findByModuleId(Long moduleId);
    
}
