/*
 * Plain Lombok bean for one change to a user's points. It holds the change and the point totals as
 * BigDecimal, along with the reason, order number, type and status.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 积分记录
 */
@Getter
@Setter
public class PointsRecord {
    private Long pointsRecordId;
    private Long userId;
    private String reason;
    private String remark;
    private String orderNum;
    private String photo;
    private BigDecimal pointsChange;
    private BigDecimal totalPoints;
    private BigDecimal nowPoints;
    private Integer type;
    private Integer status;
    private Date createTime;
}
