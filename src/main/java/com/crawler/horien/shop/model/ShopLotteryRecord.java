/*
 * Mutable bean carrying one store lottery draw: the lottery and prize, the consumer with nickname
 * and avatar, the win flag, status, and the shipping and express details; Lombok writes every
 * getter and setter, and the class holds no logic.
 */
package com.crawler.horien.shop.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店抽奖记录
 */
@Getter
@Setter
public class ShopLotteryRecord {
    private Long id;
    private String orderNo;
    private Integer lotteryId;
    private String lotteryName;
    private Integer shopId;
    private Long consumerId;
    private String avatar;
    private String nickName;
    private String antifake;
    private Integer prizeId;
    private String prizeName;
    private String prizeIcon;
    private String prizeType;
    private String prizeValue;
    /**
     * Boxed Booleans, so these may be null; Lombok names their accessors getIsVirtual and
     * getIsWin, not isVirtual and isWin.
     */
    private Boolean isVirtual;
    private Boolean isWin;
    private Date lotteryTime;
    private Integer status;
    private String userName;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;
    private String deliveryAddress;
    private String expressCode;
    private String expressNo;
    private String expressCompany;
    private Date sendTime;
    private Integer delFlag;
    private Date createTime;
    private Date updateTime;
}
