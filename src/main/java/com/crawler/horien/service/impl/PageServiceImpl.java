/*
 * Spring service whose one method saves a page record by passing it to the DAO's selective insert,
 * unchanged.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.PageDao;
import com.crawler.horien.model.Page;
import com.crawler.horien.service.PageService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PageServiceImpl implements PageService{

	@Resource
	private PageDao pageDao;
	
	@Override
	public void save(Page page) {
		pageDao.insertSelective(page);
	}
	
	
}
