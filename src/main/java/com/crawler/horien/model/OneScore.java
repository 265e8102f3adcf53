/*
 * Plain Lombok bean for a one-yuan treasure activity: its goods, total persons, pay score, issue
 * count, start time, state and draw delay.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 一元夺宝
 */
@Getter
@Setter
public class OneScore {
    private Integer oneScoreId;
    private Long goodsId;
    private Integer totalPerson;
    private Integer payScore;
    private Integer totalIssue;
    private Date beginTime;
    // 0: 未开始 1: 已开始
    private Integer state;
    // 满员后延迟开奖分钟数，"0"或空为立即开奖
    private String delay;
}
