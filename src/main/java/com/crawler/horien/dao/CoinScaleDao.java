/*
 * Mapper for coin-scale records keyed by an Integer id, offering insert, select, update and delete
 * in full and selective forms.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CoinScale;

public interface CoinScaleDao {
    int deleteByPrimaryKey(Integer id);

    int insert(CoinScale coinScale);

    /**
     * 增加一条数据
     */
    int insertSelective(CoinScale coinScale);

    /**
     * 查询 一条数据
     */
    CoinScale selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(CoinScale coinScale);

    int updateByPrimaryKey(CoinScale coinScale);
}
