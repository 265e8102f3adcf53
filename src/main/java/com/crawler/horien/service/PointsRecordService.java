/*
 * Contract for points records: view listing filtered by a search map, saving a view, a lottery
 * lookup by content text, and a plain model insert.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.vo.PointsRecordVo;

import java.util.List;
import java.util.Map;

public interface PointsRecordService {
    public List<PointsRecordVo> findListByUserAndStatus(Map<String,Object> searchDto);

     PointsRecordVo save(PointsRecordVo pointsRecordVo);

    List<PointsRecord> findLotteryRecords(String content);

    void insert(PointsRecord pointsRecord);
}
