/*
 * Plain Lombok bean for one consumer's task within a shop activity: who shared it, the current
 * step, coins, status and expiry.
 */
package com.crawler.horien.shop.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店活动任务
 */
@Getter
@Setter
public class ShopActivityAssignment {
    private Long id;
    private Integer activityId;
    private Integer templateId;
    private Integer shopId;
    private Long consumerId;
    private String openId;
    private Long sharerUserId;
    private Integer step;
    private Integer coin;
    // -1: 已过期 0: 进行中 1: 已完成
    private Integer status;
    private Date expiredTime;
    private Date createTime;
    private Date updateTime;
}
