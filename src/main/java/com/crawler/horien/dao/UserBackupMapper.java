/*
 * Declares key-based CRUD on UserBackup rows keyed by a Long id, plus two list queries, findError
 * and findAll, that take no arguments.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.UserBackup;

import java.util.List;

public interface UserBackupMapper {
    int deleteByPrimaryKey(Long id);

    int insert(UserBackup record);

    int insertSelective(UserBackup record);

    UserBackup selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(UserBackup record);

    int updateByPrimaryKey(UserBackup record);

    List<UserBackup> findError();

    List<UserBackup> findAll();
}
