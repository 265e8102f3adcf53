/*
 * MyBatis mapper for Shop rows: single lookups by shop id, ccs trader id, name or owning user id,
 * plus two location-based lists.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.Shop;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商家Dao
 */
public interface ShopDao {
    Shop get(Integer shopId);

    Shop findByCcsTraderId(@Param("ccsTraderId") String ccsTraderId);

    Shop findByName(@Param("name") String name);

    Shop findByUserId(@Param("userId") Long userId);

    /**
     * Takes the caller's longitude and latitude, a radius and a keyword. Unlike findList, it has
     * no city filter.
     */
    List<Shop> nearby(@Param("longitude") Double longitude, @Param("latitude") Double latitude, @Param("radius") Integer radius, @Param("keyword") String keyword);

    /**
     * 商家列表
     *
     * @param city      地区
     * @param longitude 当前经度
     * @param latitude  当前纬度
     * @param keyword   关键字
     */
    List<Shop> findList(@Param("city") String city, @Param("longitude") Double longitude, @Param("latitude") Double latitude, @Param("keyword") String keyword);
}
