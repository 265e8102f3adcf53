/*
 * Plain Lombok bean for a shop consumer. It holds the phone, profile, weappOpenid, who invited
 * them and from which shop, the coin and credit balances, the status and the timestamps.
 */
package com.crawler.horien.shop.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 消费者
 */
@Getter
@Setter
public class Consumer {

    public static final int STATUS_ENABLE = 1;

    private Long id;
    private String phone;
    private String nickName;
    private String avatar;
    private Integer gender;
    private String province;
    private String city;
    private String weappOpenid;
    private Long inviterId;
    private Integer inviteShopId;
    private Integer coin;
    private Integer credit;
    /**
     * STATUS_ENABLE is the only status constant declared, so compare against it rather than the
     * literal 1.
     */
    private Integer status;
    private Date lastLoginTime;
    private Date createTime;
    private Date updateTime;
}
