/*
 * MyBatis mapper for GroupResult rows: CRUD by Integer key, lookups by order number, and queries
 * and updates that take a Date parameter.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.GroupResult;
import com.crawler.horien.vo.GroupShareVo;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GroupResultDao {
    int deleteByPrimaryKey(Integer id);

    int insert(GroupResult record);

    int insertSelective(GroupResult record);

    GroupResult selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(GroupResult record);

    int updateByPrimaryKey(GroupResult record);

    GroupShareVo findShareVoByOrderNo(@Param("num") String num);

    void updateEndAfter(@Param("id") Integer id);

    List<GroupResult> selectAllEndAfter(@Param("date") Date date);

    /**
     * Single-row select: it returns null when nothing matches, and MyBatis throws
     * TooManyResultsException if more than one row comes back.
     */
    GroupResult findGroupResultState(@Param("orderNo") String orderNo);

    void updateFailState(@Param("date") Date date);

    /**
     * Has no parameters, so every filter is fixed inside the mapped statement.
     */
    List<GroupResult> findOverdueGroup();
}
