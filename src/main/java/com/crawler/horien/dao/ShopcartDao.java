/*
 * Declares database operations on shopping-cart rows: key-based CRUD on Shopcart, plus map-driven
 * queries and updates. Each Map's keys must match the names the bound MyBatis statement reads,
 * because a Map gives no compile-time check.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Shopcart;
import com.crawler.horien.vo.ShopcartVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ShopcartDao {
    int deleteByPrimaryKey(Long id);

    int insert(Shopcart record);

    int insertSelective(Shopcart record);

    Shopcart selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(Shopcart record);

    int updateByPrimaryKey(Shopcart record);

    List<ShopcartVo> findList(Map<String,Object> params);

    void deleteByIds(Map<String,Object> params);

    Shopcart selectByMap(Map<String,Object> params);

    void updateGoodsNumById(Map<String,Object> params);

    Integer countUserBuy(@Param("userId") Long userId);


    Shopcart selectByMap2(Map<String,Object> params);

    List<Shopcart> selectByMap3(Map<String,Object> params);

    void updatePropItem(Shopcart shopcart);
}
