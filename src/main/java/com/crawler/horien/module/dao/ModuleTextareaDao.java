/*
 * Returns one ModuleTextarea record keyed by a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleTextarea;

import javax.annotation.Resource;

@Resource
public interface ModuleTextareaDao {
    
    ModuleTextarea findByModuleId(Long moduleId);
    
}
