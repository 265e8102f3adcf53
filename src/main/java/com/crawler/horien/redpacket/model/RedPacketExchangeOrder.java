/*
 * Plain Lombok bean for one red-packet exchange order. It holds the order number, subject, amount
 * and credit, the user's contact and region, the status, and the update time and updater.
 */
package com.crawler.horien.redpacket.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 红包兑换订单
 */
@Getter
@Setter
public class RedPacketExchangeOrder {

    public static final int STATUS_WAIT_SEND = 0; // 待发放

    private Long id;
    private String orderNo;
    // 0: 按积分兑换
    private Integer redPacketId;
    private String subject;
    private BigDecimal amount;
    private Integer credit;
    private Long userId;
    private String phone;
    private String username;
    private String province;
    private String city;
    /**
     * Compare with STATUS_WAIT_SEND. That is the only status constant this class declares.
     */
    private Integer status;
    private Date createTime;
    private Date updateTime;
    private String updateBy;
}
