package com.crawler.horien.redpacket.pojo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 红包兑换设置(系统配置 REDPACKET_EXCHANGE)
 */
@Getter
@Setter
public class RedPacketExchangeSetting {
    // 每积分兑换金额
    private BigDecimal rate;
    // 每日兑换次数
    private Integer perDayTimes;
    // 每次最低兑换积分
    private Integer min;
    // 每日最高兑换积分
    private Integer max;
}
