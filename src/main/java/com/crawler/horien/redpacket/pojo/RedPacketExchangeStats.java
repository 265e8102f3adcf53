/*
 * Plain Lombok bean carrying exchange figures: a count, a credit value and a BigDecimal amount.
 */
package com.crawler.horien.redpacket.pojo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 红包兑换统计
 */
@Getter
@Setter
public class RedPacketExchangeStats {
    private Integer count;
    private Integer credit;
    private BigDecimal amount;
}
