/*
 * MyBatis mapper for LuckdrawActivity rows: CRUD by Integer key, map-driven activity lookups,
 * state updates, and date- or flag-driven activity lists.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.LuckdrawActivity;
import com.crawler.horien.vo.LuckdrawActivityVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface LuckdrawActivityDao {
    int deleteByPrimaryKey(Integer id);

    int insert(LuckdrawActivity record);

    int insertSelective(LuckdrawActivity record);

    LuckdrawActivity selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(LuckdrawActivity record);

    int updateByPrimaryKey(LuckdrawActivity record);

    /**
     * Single-row view: null when nothing matches, and MyBatis throws if several rows come back.
     */
    LuckdrawActivityVo findActivity(Map<String, Object> params);

    LuckdrawActivityVo findActivityByToday(Map<String, Object> params);

    void updateBeginState();

    /**
     * Returns Integer, while updateBeginState returns void. When it is mapped as an update
     * statement, the value is the affected-row count.
     */
    Integer updateAfterState();

    List<LuckdrawActivityVo> findActivityAll(@Param("date") Date date);

    List<LuckdrawActivity> selectOverdueLuckyDraw();

    /**
     * Sets the given state on one activity id and returns no row count.
     */
    void updateState(@Param("luckdrawActivityId") Integer luckdrawActivityId, @Param("state") int state);

    List<LuckdrawActivityVo>  getOverData(@Param("i") Integer i);
}
