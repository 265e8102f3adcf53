/*
 * Returns one ModuleArticle record keyed by a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleArticle;

import javax.annotation.Resource;

@Resource
public interface ModuleArticleDao {
    ModuleArticle findByModuleId(Long moduleId);
}
