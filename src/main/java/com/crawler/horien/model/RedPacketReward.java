/*
 * Plain Lombok bean for one reward tier of a red-packet rain, with the amount held as BigDecimal.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 红包雨奖励
 */
@Getter
@Setter
public class RedPacketReward {
    // 第几个红包固定发放该奖励，0: 按概率
    private Integer threshold;
    private BigDecimal reward;
    // 百分比
    private Float probability;
}
