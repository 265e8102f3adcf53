/*
 * Carries one aggregated row: a target id and its event count.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 某目标的用户事件数
 */
@Getter
@Setter
public class UserEventStatsVo {
    private Long targetId;

    private Integer num;
}
