/*
 * MyBatis mapper for OneScoreIssue rows: CRUD by Integer key, a LuckyUser lookup, single-issue
 * lookups, and issues selected by a Date.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.OneScoreIssue;
import com.crawler.horien.vo.LuckyUser;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OneScoreIssueDao {
    int deleteByPrimaryKey(Integer id);

    int insert(OneScoreIssue record);

    int insertSelective(OneScoreIssue record);

    OneScoreIssue selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(OneScoreIssue record);

    int updateByPrimaryKey(OneScoreIssue record);

    LuckyUser findLuckyUser(@Param("id") Integer id, @Param("num") Integer num, @Param("jiashuju") Integer jiashuju);

    OneScoreIssue selectNewIsseId(@Param("id") Integer id);

    /**
     * Here id is a String, although the primary-key methods take an Integer.
     */
    OneScoreIssue findIsJiaSuJu(@Param("id") String id, @Param("num") Integer num);

    List<OneScoreIssue> selectDelayOneScore(@Param("date") Date date);
}
