/*
 * Mapper for goods properties keyed by Long id, with create, read, update and delete calls.
 * findGoodsProp takes several ids packed into one string bound as ids and returns GoodsPropVo
 * rows.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.GoodsProp;
import com.crawler.horien.vo.GoodsPropVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品属性DAO
 */
public interface GoodsPropDao {
	
	int deleteByPrimaryKey(Long id);

	int insert(GoodsProp record);

	int insertSelective(GoodsProp record);

	GoodsProp selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(GoodsProp record);

	int updateByPrimaryKey(GoodsProp record);
	/**
	 * 查询商品属性详情的list
	 * @param ids 商品属性ids
	 * @return
	 */
	List<GoodsPropVo> findGoodsProp(@Param("ids")String ids);
}
