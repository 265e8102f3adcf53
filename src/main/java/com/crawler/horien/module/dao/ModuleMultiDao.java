/*
 * Returns one ModuleMulti record keyed by a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleMulti;

import javax.annotation.Resource;

@Resource
public interface ModuleMultiDao {
    
    ModuleMulti findByModuleId(Long moduleId);
    
}
