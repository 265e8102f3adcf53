/*
 * Mapper for crowd activities. It offers Integer-keyed create, read, update and delete, a
 * map-filtered list, and a lookup of one view object by a string id. It also has state updates
 * that take no arguments. findOverdueCrow returns only Integer ids, which match the int id that
 * updateState accepts.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CrowdActivity;
import com.crawler.horien.vo.CrowdActivityVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface CrowdActivityDao {
    int deleteByPrimaryKey(Integer id);

    int insert(CrowdActivity record);

    int insertSelective(CrowdActivity record);

    CrowdActivity selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(CrowdActivity record);

    int updateByPrimaryKey(CrowdActivity record);

    List<CrowdActivityVo> findList(Map<String,Object> param);

    CrowdActivityVo findById(@Param(value = "id")String id);

    /**开始拼团活动*/
    void updateBeginState();

    /**结束拼团活动*/
    void updateAfterState();

    void updateState(@Param(value = "crowdActivityId")int id);

    void updateSatetById(CrowdActivity crowdActivity);

    List<Integer> findOverdueCrow();


}
