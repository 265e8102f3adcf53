package com.crawler.horien.dao;

import com.crawler.horien.model.Goods;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.vo.GoodsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品属性项DAO
 */
public interface GoodsPropItemDao {

	/**
	 * 根据属性项Ids查询属性项集合
	 * @param propItemIds 属性项Ids
	 * @return 属性项集合
	 */
	List<GoodsPropItem> getList(@Param("propItemIds")String propItemIds);
	
	/**
	 * 根据属性项Ids查询最大或最小属性项
	 * @param propItemIds 属性项Ids
	 * @return 最大或最小属性
	 */
	GoodsVo getMinOrMaxItem(@Param("propItemIds")String propItemIds);
	
	/**
	 * 复制商品属性
	 * @param goods 复制对象
	 */
	void insert(Goods goods);
	
	/**
	 * 查询最新ID
	 */
	Long getMaxId();
}
