/*
 * Models one WeChat red-packet payout record: the merchant order id made by genId(), the user and
 * target it is for, merchant and app ids, sender, recipient openid, amount and message texts,
 * WeChat's own trade number, an error message, a status, and audit fields with a delete flag.
 */
package com.crawler.horien.wx.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;
import lombok.Setter;

/**
 * 微信红包
 */
@Getter
@Setter
public class WxRedpackage {
    // 商户订单号
    private String id;
    private Long userId;
    private String targetType;
    private String targetId;
    private String mchId;
    private String appId;
    private String sendName;
    private String openid;
    private BigDecimal amount;
    private String wishing;
    private String activityName;
    private String remarks;
    private String clientIp;
    private String sceneId;
    private String riskInfo;
    // 微信红包订单号
    private String tradeNo;
    private String errMsg;
    // -1: 失败 0: 待发放 1: 已发放 2: 已领取
    private Integer status;
    private Long createBy;
    private Long updateBy;
    private Date createTime;
    private Date updateTime;
    private Integer delFlag;

    /**
     * A new merchant order number: the time to the millisecond and six random digits.
     */
    public static String genId() {
        // A SimpleDateFormat made for this call alone gives a 17-digit time, then a random number
        // from 0 to 999999 padded to six digits is appended, e.g. 4271 becomes 004271, for 23
        // characters in all.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }
}
