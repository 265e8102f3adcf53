/*
 * Returns the single-image record for a module id through ModuleSingleDao; MicroPageService merges
 * its fields into the module's JSON object.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleSingleDao;
import com.crawler.horien.module.entity.ModuleSingle;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleSingleService {

	@Resource
	private ModuleSingleDao moduleSingleDao;
	
	public ModuleSingle findByModuleId(Long moduleId){
		return moduleSingleDao.findByModuleId(moduleId);
	}
}
