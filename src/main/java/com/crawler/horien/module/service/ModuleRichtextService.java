/*
 * Returns the rich-text record for a module id through ModuleRichtextDao; MicroPageService merges
 * its fields into the module's JSON object.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleRichtextDao;
import com.crawler.horien.module.entity.ModuleRichtext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleRichtextService {

	@Resource
	private ModuleRichtextDao moduleRichtextDao;
	
	public ModuleRichtext findByModuleId(Long moduleId){
		return moduleRichtextDao.findByModuleId(moduleId);
	}
}
