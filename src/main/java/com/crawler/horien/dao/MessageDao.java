/*
 * MyBatis mapper for Message rows: a per-user list and count, a detail by id, an update by id, and
 * a parameterless sendMessage query.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Message;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MessageDao {
	List<Message> list(@Param("userId") Long userId);

	/**
	 * Returns a boxed Integer, so a statement that returns no row gives null.
	 */
	Integer total(@Param("userId") Long userId);

	Message detail(@Param("id") Long id);

	void update(@Param("id") Long id);

	List<Message> sendMessage();
}
