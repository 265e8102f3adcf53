/*
 * MyBatis mapper for ShopAntifake records, keyed by a String id for delete and get.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopAntifake;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 防伪码Dao
 */
public interface ShopAntifakeDao {

    int delete(String id);

    int insert(ShopAntifake antifake);

    ShopAntifake get(String id);

    int update(ShopAntifake antifake);

    /**
     * 更新防伪码对应的CCS信息
     *
     * @param antifake 要更新的数据
     */
    void updateCcsInfo(ShopAntifake antifake);

    /**
     * Unlike get and delete, incrment takes a Long id, together with an Integer value.
     */
    void incrment(@Param("id") Long id, @Param("value") Integer value);

    List<ShopAntifake> findList(ShopAntifake antifake);
}
