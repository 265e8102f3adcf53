/*
 * Returns one ModuleSign record keyed by a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleSign;

import javax.annotation.Resource;

@Resource
public interface ModuleSignDao {
    
    ModuleSign findByModuleId(Long moduleId);
    
}
