/*
 * MyBatis mapper for HotSearch rows: CRUD by Integer key, plus findList, which takes no filter and
 * returns whatever the mapped statement selects.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.HotSearch;

import java.util.List;

public interface HotSearchDao {
    int deleteByPrimaryKey(Integer id);

    int insert(HotSearch record);

    int insertSelective(HotSearch record);

    HotSearch selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(HotSearch record);

    int updateByPrimaryKey(HotSearch record);

    List<HotSearch> findList();
}
