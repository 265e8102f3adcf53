/*
 * Provides a single lookup returning a list of ModuleSlide records for a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleSlide;

import java.util.List;

import javax.annotation.Resource;

@Resource
public interface ModuleSlideDao{

	/**
	 * 查找该moduleId下的所有幻灯片数据
	 */
	List<ModuleSlide> findByModuleId(Long moduleId);

}
