/*
 * Returns the floor settings for a module id straight from ModuleFloorDao; MicroPageService reads
 * its group id and count to query goods.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleFloorDao;
import com.crawler.horien.module.entity.ModuleFloor;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleFloorService {

	@Resource
	private ModuleFloorDao moduleFloorDao;
	
	public ModuleFloor findByModuleId(Long moduleId){
		return moduleFloorDao.findByModuleId(moduleId);
	}
}
