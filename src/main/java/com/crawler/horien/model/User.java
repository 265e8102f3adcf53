/*
 * Plain Lombok bean for a user account: login and profile details, platform open ids, balances,
 * VIP terms, lottery tickets, account flags and timestamps.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户
 */
@Getter
@Setter
public class User {
    private Long userId;
    private String loginName;
    private String phone;
    private String nickName;
    private String realName;
    private String portrait;
    private Integer gender;
    private Date birthday;
    private String sign;
    private String country;
    private String province;
    private String city;
    private String openid;
    private String weappOpenid;
    // 拥有的融币
    private Double winning;
    // 拥有的积分
    private Double points;
    // 融币总数
    private Double totalWinning;
    // 可转融币
    private Double convertWinning;
    /**
     * coin is an Integer, while the winning and points balances above are Doubles, so those
     * balances can carry fractions and binary rounding error.
     */
    private Integer coin;
    private Integer vipId;
    private BigDecimal vipDiscount;
    private Date vipBeginTime;
    private Date vipExpireAt;
    private Integer lotteryTicket;
    private Integer totalLotteryTicket;
    // 超级会员是否已经签约
    private Boolean isSignAgreement;
    // 是否已完善资料
    private boolean optimize;
    /**
     * These are primitive booleans, so locked and del read false when unset. Lombok names their
     * getters isLocked and isDel, as it does isOptimize. The Boolean isSignAgreement instead gets
     * getIsSignAgreement and can be null.
     */
    private boolean locked;
    private boolean del;
    private Date lastLoginTime;
    private Date createTime;
    private Date updateTime;
}
