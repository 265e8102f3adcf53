/*
 * MyBatis mapper for JoinRecord rows: CRUD by Long key, a map-filtered record list, joiners by
 * help id, and a delete driven by a map.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.JoinRecord;
import com.crawler.horien.vo.JoinUserVo;
import com.crawler.horien.vo.RecordVo;

import java.util.List;
import java.util.Map;

public interface JoinRecordDao {
    int deleteByPrimaryKey(Long id);

    int insert(JoinRecord record);

    int insertSelective(JoinRecord record);

    JoinRecord selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(JoinRecord record);

    int updateByPrimaryKey(JoinRecord record);

	List<RecordVo> findList(Map<String, Object> params);

	List<JoinUserVo> findListByHelpId(Integer helpId);

    /**
     * The conditions come only from map keys. An empty or mis-keyed map leaves those values null
     * when the statement reads them.
     */
    void deleteByMap(Map<String, Object> params);
}
