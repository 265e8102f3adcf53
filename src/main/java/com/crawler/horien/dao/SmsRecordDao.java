/*
 * Declares persistence for SmsRecord rows: key-based CRUD plus two lookups by phone number, one
 * that counts and one that returns a stored code.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SmsRecord;

import org.apache.ibatis.annotations.Param;

public interface SmsRecordDao {
    int deleteByPrimaryKey(Long id);

    int insert(SmsRecord record);

    int insertSelective(SmsRecord record);

    SmsRecord selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(SmsRecord record);

    int updateByPrimaryKey(SmsRecord record);

    /**
     * The argument is bound under the name phone, which is the name the statement must use.
     */
    int countByPhone(@Param("phone") String phone);

    String selectCodeByPhone(@Param("phone") String phone);
}
