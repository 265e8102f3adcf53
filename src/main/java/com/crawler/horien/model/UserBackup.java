/*
 * Plain Lombok bean that holds only a backup row's id.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户备份
 */
@Getter
@Setter
public class UserBackup {
    private Long id;
}
