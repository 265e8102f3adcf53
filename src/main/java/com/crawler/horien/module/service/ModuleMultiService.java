/*
 * Returns the multi-image record for a module id through ModuleMultiDao, and MicroPageService
 * merges it into the module's JSON object.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleMultiDao;
import com.crawler.horien.module.entity.ModuleMulti;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleMultiService {

	@Resource
	private ModuleMultiDao moduleMultiDao;
	
	public ModuleMulti findByModuleId(Long moduleId){
		return moduleMultiDao.findByModuleId(moduleId);
	}
}
