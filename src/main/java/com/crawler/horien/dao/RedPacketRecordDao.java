/*
 * MyBatis mapper that inserts from one String parameter and reads reward totals as String or
 * BigDecimal.
 */
package com.crawler.horien.dao;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Param;

public interface RedPacketRecordDao {

	void insertAll(@Param("string") String string);

	@Deprecated
	String getTotal(@Param("userId") Long userId);

	String getRewardTotal(@Param("userId") Long userId, @Param("activeId") Integer activeId);

	/**
	 * Unannotated single Long parameter, and the sum comes back as a BigDecimal that is null when
	 * no row is returned.
	 */
	BigDecimal sum(Long id);
}
