/*
 * Declares one query that returns RecordVo entries filtered by a parameter map.
 */
package com.crawler.horien.service;

import com.crawler.horien.vo.RecordVo;

import java.util.List;
import java.util.Map;

public interface JoinRecordService {

    /**
     * 根据类型转态查询活动的参与信息信息
     * @param params
     * @return java.util.List<com.crawler.horien.vo.RecordVo>
     */
    List<RecordVo> findListByType(Map<String, Object> params);

}
