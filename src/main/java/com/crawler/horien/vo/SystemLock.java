/*
 * Describes a maintenance window: when it begins, when it ends, and why.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 系统维护锁，存于 redis 的 systemlock
 */
@Getter
@Setter
public class SystemLock {
    private Date beginTime;

    private Date endTime;

    //维护原因
    private String reason;
}
