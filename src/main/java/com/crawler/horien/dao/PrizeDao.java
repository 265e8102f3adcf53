/*
 * MyBatis mapper for Prize rows: CRUD by Integer key, prizes by activity id, and two
 * remaining-count updates.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Prize;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PrizeDao {
    int deleteByPrimaryKey(Integer id);

    int insert(Prize record);

    int insertSelective(Prize record);

    Prize selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Prize record);

    int updateByPrimaryKey(Prize record);

	List<Prize> findListByActId(@Param("id") Integer id);

	/**
	 * Takes the whole Prize, so the statement reads that entity's properties directly.
	 */
	void updateRemainCount(Prize entity);

    void updateRemainCountAno(Long xiaoxiaoKuCunF);
}
