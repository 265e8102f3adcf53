/*
 * Mutable bean for one lottery draw keyed by user id, with the prize, win flag, status, and the
 * delivery and express fields; unlike ShopLotteryRecord it has a string lottery id and no shop or
 * consumer.
 */
package com.crawler.horien.sys.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖记录
 */
@Getter
@Setter
public class LotteryRecord {
    private Long id;
    private String orderNo;
    private String lotteryId;
    private String lotteryName;
    private Long userId;
    private String nickName;
    private String portrait;
    private Integer prizeId;
    private String prizeName;
    private String prizeIcon;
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
    private Date createTime;
    private Date updateTime;
}
