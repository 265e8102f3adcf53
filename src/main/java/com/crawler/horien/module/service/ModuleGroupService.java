/*
 * Returns every group record of a module id from ModuleGroupDao, inside a read-only Spring
 * transaction set at class level; MicroPageService places these records under groups.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleGroupDao;
import com.crawler.horien.module.entity.ModuleGroup;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ModuleGroupService {

	@Resource
	private ModuleGroupDao moduleGroupDao;
	
	public List<ModuleGroup> findByModuleId(Long moduleId){
		return moduleGroupDao.findByModuleId(moduleId);
	}
}
