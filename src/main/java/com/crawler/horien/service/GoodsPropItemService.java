/*
 * Declares property-item reads keyed by a String goods id, returning a list or a GoodsVo.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.vo.GoodsVo;

import java.util.List;

public interface GoodsPropItemService {

	List<GoodsPropItem> getList(String goodsId);

	/**
	 * 获取该商品的条目值中最大或者最小的
	 */
	GoodsVo getMinOrMaxItem(String goodsId);



}
