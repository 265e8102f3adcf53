/*
 * Plain Lombok bean for a user's order in one issue of a one-yuan treasure activity. The numbers
 * bought are kept as a single string, with a separate num field.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 一元夺宝订单
 */
@Getter
@Setter
public class OneScoreOrder {
    private Integer oneScoreOrderId;
    private String orderNumber;
    private Integer oneScoreId;
    private Integer oneScoreIssueId;
    private Integer issueNumber;
    private Long userId;
    private Integer addressId;
    // 购买的号码
    private String buyNumber;
    private Long num;
    private Integer state;
    private Date createTime;
}
