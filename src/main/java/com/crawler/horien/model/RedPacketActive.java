/*
 * Plain Lombok bean for one red-packet rain activity. It holds the status, the time window, the
 * overall and per-user reward caps as BigDecimal, the packets per user and a reward id.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 红包雨活动
 */
@Getter
@Setter
public class RedPacketActive {
    private Integer id;
    // 0: 未开始 2: 已结束
    private Integer status;
    private Date startTime;
    private Date endTime;
    // 红包总金额
    private BigDecimal limitReward;
    // 每人最多领取金额
    private BigDecimal limitRewardUser;
    // 每人红包个数
    private Integer total;
    private Integer rewardId;
}
