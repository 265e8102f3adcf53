/*
 * Plain Lombok bean for one refund tied to an order number. It holds the refund number, amount,
 * pay type and reason, and both a state and a status.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 退款记录
 */
@Getter
@Setter
public class RefundRecord {
    private Long userId;
    private String indentNum;
    private String refundNo;
    private BigDecimal money;
    private Integer payType;
    private String reason;
    private Integer state;
    private Integer status;
    private Date createTime;
}
