/*
 * Returns all slide items of a module id from ModuleSlideDao; MicroPageService converts them into
 * the JSON array under the module's items key.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleSlideDao;
import com.crawler.horien.module.entity.ModuleSlide;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleSlideService {

	@Resource
	private ModuleSlideDao moduleSlideDao;
	
	public List<ModuleSlide> findByModuleId(Long moduleId){
		return moduleSlideDao.findByModuleId(moduleId);
	}
}
