/*
 * MyBatis mapper for SeckillActivity rows: CRUD by Integer key, map-filtered and date-driven view
 * lists, lookups by a String id, state updates, and a rob-count update.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SeckillActivity;
import com.crawler.horien.vo.SeckillActivityVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface SeckillActivityDao {
    int deleteByPrimaryKey(Integer id);

    int insert(SeckillActivity record);

    int insertSelective(SeckillActivity record);

    SeckillActivity selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SeckillActivity record);

    int updateByPrimaryKey(SeckillActivity record);

    List<SeckillActivityVo> findList(Map<String, Object> params);

    /**
     * Here id is a String, although the primary-key methods take an Integer. The result is null
     * when nothing matches.
     */
    SeckillActivityVo fingById(@Param("id") String id);

    void updateBeginState();

    void updateAfterState();

    List<SeckillActivityVo> findSeckillGoodsCount(@Param("date") Date date);

    List<SeckillActivityVo> findListAno(@Param("date") Date date);

    /**
     * Sets the given state on one activity and reports no row count.
     */
    void updateStateByPk(@Param("seckillActivityId") Integer seckillActivityId, @Param("state") int state);

    List<SeckillActivityVo> findOverdueSeckill();

    SeckillActivityVo fingByIdAno(@Param("id") String id);

    /**
     * Takes the whole SeckillActivity, so the statement reads its properties directly.
     */
    void updateRobCount(SeckillActivity seckillActivity);
}
