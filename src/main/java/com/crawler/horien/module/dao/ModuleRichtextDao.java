/*
 * Returns one ModuleRichtext record, holding rich-text content, for a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleRichtext;

import javax.annotation.Resource;

@Resource
public interface ModuleRichtextDao {
    
    ModuleRichtext findByModuleId(Long moduleId);
    
}
