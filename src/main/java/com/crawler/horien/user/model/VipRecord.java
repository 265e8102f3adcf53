/*
 * Mutable bean recording a user's VIP id and points at a creation time.
 */
package com.crawler.horien.user.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员等级变更记录
 */
@Getter
@Setter
public class VipRecord {
    private Long userId;
    private Integer vipId;
    private Integer points;
    private Date createTime;
}
