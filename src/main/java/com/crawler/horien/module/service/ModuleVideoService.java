/*
 * Returns the video record for a module id through ModuleVideoDao; MicroPageService merges its
 * fields into the module's JSON object.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleVideoDao;
import com.crawler.horien.module.entity.ModuleVideo;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleVideoService {

	@Resource
	private ModuleVideoDao moduleVideoDao;
	
	public ModuleVideo findByModuleId(Long moduleId){
		return moduleVideoDao.findByModuleId(moduleId);
	}
}
