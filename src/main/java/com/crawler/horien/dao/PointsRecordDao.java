/*
 * MyBatis mapper for PointsRecord rows: CRUD by Long key, a map-filtered view list, and records
 * selected by a date string.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.vo.PointsRecordVo;

import java.util.List;
import java.util.Map;

public interface PointsRecordDao {
    int deleteByPrimaryKey(Long id);

    int insert(PointsRecord record);

    int insertSelective(PointsRecord record);

    PointsRecord selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(PointsRecord record);

    int updateByPrimaryKey(PointsRecord record);

    List<PointsRecordVo> findList(Map<String, Object> params);

    /**
     * The single unannotated parameter can be referenced under any name in the statement. The date
     * arrives as text, not as a Date.
     */
    List<PointsRecord> findLotteryRecords(String date);
}
