/*
 * Returns one ModuleVideo record keyed by a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleVideo;

import javax.annotation.Resource;

@Resource
public interface ModuleVideoDao {
    
    ModuleVideo findByModuleId(Long moduleId);
    
}
