/*
 * Looks up the article module record for a module id through ModuleArticleDao; MicroPageService
 * then fetches the linked community article.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.ModuleArticleDao;
import com.crawler.horien.module.entity.ModuleArticle;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ModuleArticleService {

	@Resource
	private ModuleArticleDao moduleArticleDao;
	
	public ModuleArticle findByModuleId(Long moduleId){
		return moduleArticleDao.findByModuleId(moduleId);
	}
}
