/*
 * Passes user backup records straight through to UserBackupMapper for listing all or the erroneous
 * ones, and for saving changes.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.UserBackupMapper;
import com.crawler.horien.model.UserBackup;
import com.crawler.horien.service.UserBackupService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UserBackupServiceImpl implements UserBackupService {

    @Resource
    private UserBackupMapper userBackupMapper;

    @Override
    public List<UserBackup> findError() {
        return userBackupMapper.findError();
    }

    @Override
    public void save(UserBackup userBackup) {
        // Saving runs the selective update by primary key rather than an insert, so the record is
        // expected to exist already under its key.
        userBackupMapper.updateByPrimaryKeySelective(userBackup);
    }

    @Override
    public List<UserBackup> findAll() {
        return userBackupMapper.findAll();
    }
}
