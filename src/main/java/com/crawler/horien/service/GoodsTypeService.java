/*
 * Declares goods-category reads: a list for an Integer parent id and a full tree of sort types.
 */
package com.crawler.horien.service;

import com.crawler.horien.vo.GoodsSortTypeVo;
import com.crawler.horien.vo.GoodsTypeVo;

import java.util.List;

public interface GoodsTypeService {
	
	/**
	 * 根据ID查询分类
	 * @param parentId
	 * @return
	 */
    List<GoodsTypeVo> findList(Integer parentId);

	/**
	 * 查询分类树
	 * @return
	 */
    List<GoodsSortTypeVo> getTree();
}
