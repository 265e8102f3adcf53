/*
 * MyBatis mapper with insert and update methods for PageClick records, each returning an int
 * count.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.PageClick;

public interface PageClickDao {
	int insert(PageClick record);

	int insertSelective(PageClick record);

	int updateByPrimaryKeySelective(PageClick record);

	int updateByPrimaryKey(PageClick record);

}
