/*
 * Plain Lombok bean for one exchange option, with a name, a BigDecimal amount and a credit value.
 */
package com.crawler.horien.redpacket.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 红包兑换选项
 */
@Getter
@Setter
public class RedPacketExchange {
    private Integer id;
    private String name;
    private BigDecimal amount;
    private Integer credit;
}
