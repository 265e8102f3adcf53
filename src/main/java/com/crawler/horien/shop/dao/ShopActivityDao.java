/*
 * MyBatis mapper for a shop's activities, listed by shop id and status either paged (findPage) or
 * whole (findList), plus get and updates by activity id.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动Dao
 */
public interface ShopActivityDao {

    List<ShopActivity> findPage(@Param("page") Page<ShopActivity> page, @Param("shopId") Integer shopId, @Param("status") Integer status);

    List<ShopActivity> findList(@Param("shopId") Integer shopId, @Param("status") Integer status);

    ShopActivity get(Integer activityId);

    int updateBySelective(ShopActivity activity);

    int update(ShopActivity activity);

}
