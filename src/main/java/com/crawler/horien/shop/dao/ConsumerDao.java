/*
 * MyBatis mapper for Consumer rows, found by id, weapp open id or login name.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.Consumer;

import org.apache.ibatis.annotations.Param;

/**
 * 用户Dao
 */
public interface ConsumerDao {

    int insert(Consumer consumer);

    Consumer get(Long id);

    Consumer findByWeapp(@Param("weappOpenId") String weappOpenId);

    int updateBySelective(Consumer consumer);

    int update(Consumer consumer);

    /**
     * The argument is bound as phone, so the mapper statement must use that name.
     */
    Consumer findByLoginName(@Param("phone") String phone);

}
