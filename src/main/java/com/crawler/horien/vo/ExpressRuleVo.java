/*
 * Mutable postage rule: a region code string, an order amount and a postage amount.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExpressRuleVo {
    //适用地区编码
    private String address;

    //订单金额
    private BigDecimal indentMoney;

    //邮费
    private BigDecimal isFull;
}
