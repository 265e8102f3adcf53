/*
 * Declares persistence for Wish rows: key-based CRUD on an Integer id, map-driven lookups that
 * return WishVo view objects, an existence count, and a state update selected by an order number
 * string.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Wish;
import com.crawler.horien.vo.WishVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface WishDao {
    int deleteByPrimaryKey(Integer id);

    int insert(Wish record);

    int insertSelective(Wish record);

    Wish selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Wish record);

    int updateByPrimaryKey(Wish record);

    WishVo findVoById(Map<String,Object> params);

    List<WishVo> findList(Map<String,Object> params);

    void updateStateByOrderId(@Param("num") String num, @Param("state") int state);

    Integer selectIsExit(Map<String,Object> params);
}
