/*
 * Returns the sign record for a module id from ModuleSignDao, and MicroPageService merges it into
 * the module's JSON object.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleSignDao;
import com.crawler.horien.module.entity.ModuleSign;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleSignService {
	
	@Resource
	private ModuleSignDao moduleSignDao;
	
	public ModuleSign findByModuleId(Long moduleId){
		return moduleSignDao.findByModuleId(moduleId);
	}

}
