/*
 * Data access that looks up one Brand by its name.
 */
package com.crawler.horien.base.dao;

import com.crawler.horien.base.model.Brand;

import org.apache.ibatis.annotations.Param;

/**
 * 品牌Dao
 */
public interface BrandDao {
    Brand findByName(@Param("name") String name);
}
