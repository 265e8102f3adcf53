/*
 * Mapper for cost records keyed by Long id, with plain and selective insert and update plus select
 * and delete.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CostRecord;

/**
 * 支出记录接口
 */
public interface CostRecordDao {
	
	int deleteByPrimaryKey(Long id);

	int insert(CostRecord record);

	int insertSelective(CostRecord record);

	CostRecord selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(CostRecord record);

	int updateByPrimaryKey(CostRecord record);
}
