/*
 * MyBatis mapper for Help rows: CRUD by Integer key, a map-filtered list, lookups by id and start
 * user, and updates to state and current values.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Help;
import com.crawler.horien.vo.HelpVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface HelpDao {
    int deleteByPrimaryKey(Integer id);

    int insert(Help record);

    int insertSelective(Help record);

    Help selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Help record);

    int updateByPrimaryKey(Help record);

    List<HelpVo> findList(Map<String, Object> params);

    /**
     * The id here is a String, although the primary-key methods take an Integer. It is bound to
     * the statement as a string parameter.
     */
    HelpVo fingById(@Param("id") String id);

    void updateStateById(@Param("id") Integer id, @Param("state") int state);

    Help findByUserStart(@Param("userId") long userId);

    /**
     * Here state is a String, while updateStateById passes state as an int.
     */
    void updateCurrent(@Param("id") Integer id, @Param("num") Long num, @Param("state") String state);

    List<Help> findOverdueHelp();
}
