/*
 * Returns the multi-line text record for a module id through ModuleTextareaDao; MicroPageService
 * merges its fields into the module's JSON object.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleTextareaDao;
import com.crawler.horien.module.entity.ModuleTextarea;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleTextareaService {
	
	@Resource
	private ModuleTextareaDao moduleTextareaDao;
	
	public ModuleTextarea findByModuleId(Long moduleId){
		return moduleTextareaDao.findByModuleId(moduleId);
	}

}
