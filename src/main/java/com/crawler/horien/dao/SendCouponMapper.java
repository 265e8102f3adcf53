/*
 * MyBatis mapper for SendCoupon rows: CRUD by Integer key plus one select driven by a Date.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SendCoupon;

import java.util.Date;

import org.apache.ibatis.annotations.Param;

public interface SendCouponMapper {

    int deleteByPrimaryKey(Integer id);

    int insert(SendCoupon record);

    int insertSelective(SendCoupon record);

    SendCoupon selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SendCoupon record);

    int updateByPrimaryKey(SendCoupon record);

    /**
     * Single-row select bound as date: null when nothing matches, and MyBatis throws
     * TooManyResultsException when the statement returns several rows.
     */
    SendCoupon selectEntity(@Param("date") Date date);
}
