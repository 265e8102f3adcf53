/*
 * Returns the list of scroller items for a module id from ModuleScrollerDao; MicroPageService
 * places them, as a JSON array, under the module's items key.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleScrollerDao;
import com.crawler.horien.module.entity.ModuleScroller;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleScrollerService {
	
	@Resource
	private ModuleScrollerDao moduleScrollerDao;
	
	public List<ModuleScroller> findByModuleId(Long moduleId){
		return moduleScrollerDao.findByModuleId(moduleId);
	}

}
