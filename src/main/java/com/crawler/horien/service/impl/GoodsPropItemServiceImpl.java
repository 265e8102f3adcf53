/*
 * Passes a prop item id string straight to GoodsPropItemDao. It returns either one GoodsVo chosen
 * by the DAO's min-or-max query or the list of matching items, with no checks or conversion here.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.GoodsPropItemDao;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.service.GoodsPropItemService;
import com.crawler.horien.vo.GoodsVo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class GoodsPropItemServiceImpl implements GoodsPropItemService {
	
	@Resource
	private GoodsPropItemDao goodsPropItemDao;

	@Override
	public GoodsVo getMinOrMaxItem(String propItemIds) {
		return goodsPropItemDao.getMinOrMaxItem(propItemIds);
	}

	@Override
	public List<GoodsPropItem> getList(String propItemIds) {
		return goodsPropItemDao.getList(propItemIds);
	}

}
