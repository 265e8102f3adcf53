/*
 * Lists a page's module rows by page id from PageModuleDao; MicroPageService walks this list to
 * build the page's module array.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.module.dao.PageModuleDao;
import com.crawler.horien.module.entity.PageModule;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PageModuleService {

	@Resource
	private PageModuleDao pageModuleDao;
	
	public List<PageModule> findByPageId(Long pageId){
		return pageModuleDao.findByPageId(pageId);
	}
}
