/*
 * MyBatis mapper for GroupDetail rows, with CRUD by Integer key plus three queries and an update
 * bound by their @Param names.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.GroupDetail;
import com.crawler.horien.vo.JoinUserVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GroupDetailDao {
    int deleteByPrimaryKey(Integer id);

    int insert(GroupDetail record);

    int insertSelective(GroupDetail record);

    GroupDetail selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(GroupDetail record);

    int updateByPrimaryKey(GroupDetail record);

    List<JoinUserVo> findJoinUserList(@Param("id") Integer id);

    void updateStateByOrderNo(@Param("orderNum") String orderNum, @Param("state") int state);

    /**
     * Returns a boxed Integer, so a statement that matches no row yields null rather than 0, and
     * callers must null-check before unboxing.
     */
    Integer findUserJoinExits(@Param("resultId") Integer resultId, @Param("userId") long userId);
}
