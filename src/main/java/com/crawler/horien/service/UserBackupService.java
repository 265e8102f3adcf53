/*
 * Contract to list user backups, either all of them or only the erroneous ones, and to save one.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.UserBackup;

import java.util.List;

public interface UserBackupService {
    List<UserBackup> findError();

    List<UserBackup> findAll();

    void save(UserBackup userBackup);

}
