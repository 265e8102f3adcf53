/*
 * Mapper for coin records keyed by Long id. Besides create, read, update and delete, it looks up
 * records by user, by rule or by date, lists a user's latest records, and returns per-user
 * CoinStats counted from a start time. Named @Param arguments let the mapping refer to userId,
 * coinRuleId, date and beginCreateTime.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CoinRecord;
import com.crawler.horien.vo.CoinStats;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface CoinRecordDao {
    int deleteByPrimaryKey(Long id);

    int insert(CoinRecord record);

    int insertSelective(CoinRecord record);

    CoinRecord selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(CoinRecord record);

    int updateByPrimaryKey(CoinRecord record);

    /**
     * Takes its filters from an untyped map, so the key names must match those the mapping reads.
     */
    CoinRecord selectByUser(Map<String, Object> paramsMap);

    /** 查询最新签到的几条记录 */
    List<CoinRecord> findLastest(@Param("userId") Long userId);

    /** 查找签到记录 */
    CoinRecord find(@Param("userId") Long userId, @Param("coinRuleId") Integer coinRuleId, @Param("date") Date date);

    /** 查询用户金币统计信息 */
    List<CoinStats> stats(@Param("userId") Long userId, @Param("beginCreateTime") Date beginCreateTime);
}
