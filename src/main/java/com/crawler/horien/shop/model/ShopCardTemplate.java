/*
 * Plain Lombok bean holding the name, look, type, threshold, reduction and description a card
 * gets, plus its validity settings and a receive limit.
 */
package com.crawler.horien.shop.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 卡券模板
 */
@Getter
@Setter
public class ShopCardTemplate {
    private String cardName;
    private String cardCover;
    private String cardColor;
    private String cardType;
    private BigDecimal cardThreshold;
    private BigDecimal cardReduction;
    private Integer brandId;
    private String cardDescription;
    // DATE_TYPE_FIX_TIME_RANGE: cardBeginTime to cardEndTime; otherwise cardFixedTerm days from receiving
    private String cardDateType;
    private Date cardBeginTime;
    private Date cardEndTime;
    /**
     * A nullable count of days. For example, 7 means seven days after receiving.
     */
    private Integer cardFixedTerm;
    private Integer receiveLimit;
}
