/*
 * Inserts article coin records by user, amount and type, and reads a user's total for today.
 */
package com.crawler.horien.dao;

import org.apache.ibatis.annotations.Param;

/**
 * 社区文章金币记录DAO
 */
public interface CommunityArticleCoinRecordDao {

    Integer getTotalCoinToday(@Param("userId")Long userId);

    void insert(@Param("userId")Long userId,@Param("coin") int coin,@Param("type")Integer type);

}
