/*
 * Mapper for group activities keyed by Integer id. It offers create, read, update and delete, a
 * map-filtered list, a view lookup by string id and user id, and begin and after state updates
 * that take no arguments.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.GroupActivity;
import com.crawler.horien.vo.GroupActivityVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface GroupActivityDao {

    int deleteByPrimaryKey(Integer id);

    int insert(GroupActivity record);

    int insertSelective(GroupActivity record);

    GroupActivity selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(GroupActivity record);

    int updateByPrimaryKey(GroupActivity record);

    List<GroupActivityVo> findList(Map<String,Object> map);

    GroupActivityVo findById(@Param("id") String id,@Param("userId")Long userId);

    void updateBeginState();

    void updateAfterState();

    /**
     * join and success arrive as strings bound by name, alongside the Integer activity id.
     */
    void updateJoinNumOrSuccessNum(@Param("id")Integer id, @Param("join")String join, @Param("success")String success);

    /**
     * Returns untyped column maps rather than a model class, so callers read values by key.
     */
    List<Map<String,Object>> findUserByActivityId(@Param("groupActivityId")Integer id);
}
