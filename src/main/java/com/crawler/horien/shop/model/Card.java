/*
 * Plain Lombok bean for one card coupon issued to a consumer. It carries the same name, look,
 * type, threshold, reduction and description fields that a ShopCardTemplate holds. It adds the
 * sharer, checker, shop, activity, code, status and validity window.
 */
package com.crawler.horien.shop.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 卡券
 */
@Getter
@Setter
public class Card {

    public static final int STATUS_UNUSED = 0; // 未使用
    public static final int STATUS_USED = 1; // 已使用
    public static final int STATUS_EXPIRED = 2; // 已过期

    private Long id;
    private Long consumerId;
    private Long sharerUserId;
    private Long checkUserId;
    private Integer shopId;
    private Integer activityId;
    private Long cardTemplateId;
    private String name;
    private String cover;
    private String color;
    private String type;
    private BigDecimal threshold;
    private BigDecimal reduction;
    private Integer brandId;
    private String description;
    private String code;
    /**
     * Compare with the STATUS_ constants above, which are 0, 1 and 2. The field is a nullable
     * Integer, so check for null before unboxing.
     */
    private Integer status;
    private Date beginTime;
    private Date endTime;
    private Date consumeTime;
    private Date createTime;
    private Date updateTime;
    private Integer delFlag;
}
