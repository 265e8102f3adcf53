/*
 * Describes one change to a user's points: the amount changed, the current and accumulated points,
 * with reason, remark, photo and time, all carried as Lombok-accessed fields.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PointsRecordVo {
    private Long pointsRecordId;

    private Long userId;

    //状态 1->获得
    private Integer status;

    //积分变动
    private BigDecimal pointsChange;

    //当前积分
    private BigDecimal nowPoints;

    //累计积分
    private BigDecimal totalPoints;

    private String reason;

    private String remark;

    private String photo;

    private Date createTime;
}
