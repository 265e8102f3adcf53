/*
 * Declares primary-key CRUD operations on SendUser records, where the key is passed as a separate
 * SendUserKey object rather than a single id.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SendUser;
import com.crawler.horien.model.SendUserKey;

public interface SendUserMapper {
    int deleteByPrimaryKey(SendUserKey key);

    int insert(SendUser record);

    int insertSelective(SendUser record);

    SendUser selectByPrimaryKey(SendUserKey key);

    int updateByPrimaryKeySelective(SendUser record);

    int updateByPrimaryKey(SendUser record);
}
