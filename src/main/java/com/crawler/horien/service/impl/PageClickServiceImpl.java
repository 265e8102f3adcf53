/*
 * Spring service whose single method stores a page-click record through the DAO's selective
 * insert, with no checks.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.PageClickDao;
import com.crawler.horien.model.PageClick;
import com.crawler.horien.service.PageClickService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PageClickServiceImpl implements PageClickService {

	@Resource
	private PageClickDao pageClickDao;
	@Override
	public void save(PageClick pageClick) {
		 pageClickDao.insertSelective(pageClick);
	}
	
}
