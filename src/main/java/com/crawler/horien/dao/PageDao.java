/*
 * MyBatis mapper with insert and update methods for Page records, each returning an int count.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Page;

public interface PageDao {
	int insert(Page record);

	int insertSelective(Page record);

	int updateByPrimaryKeySelective(Page record);

	int updateByPrimaryKey(Page record);
}
