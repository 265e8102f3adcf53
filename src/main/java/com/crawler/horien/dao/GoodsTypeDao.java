/*
 * Mapper for goods types keyed by Long id, with create, read, update and delete calls. findList
 * takes an Integer parentId bound by name and returns GoodsTypeVo rows.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.GoodsType;
import com.crawler.horien.vo.GoodsTypeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品分类DAO
 */
public interface GoodsTypeDao {

	int deleteByPrimaryKey(Long id);

	int insert(GoodsType record);

	int insertSelective(GoodsType record);

	GoodsType selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(GoodsType record);

	int updateByPrimaryKey(GoodsType record);

	/**
	 * 查询商品类型列表
	 * @return
	 */
	List<GoodsTypeVo> findList(@Param("parentId")Integer parentId);

}
