/*
 * MyBatis mapper that saves a LuckyDetail and deletes one by an id passed as a String.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.LuckyDetail;

import org.apache.ibatis.annotations.Param;

public interface LuckyDetailDao {
	void save(LuckyDetail luckyDetail);

	void delete(@Param("id") String id);
}
