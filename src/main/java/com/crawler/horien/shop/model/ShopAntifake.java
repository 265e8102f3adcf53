/*
 * Carries one record, keyed by a String id, as a plain mutable bean: ccs agent, trader, brand,
 * model and colour fields, a province and city, the linked shop and consumer, query and
 * lottery-ticket counters, a lottery status, a customizable flag and timestamps. Each field is
 * private and reached only through its getter and setter pair. No setter validates, defaults or
 * derives anything, so every field stays null until a caller sets it.
 */
package com.crawler.horien.shop.model;

import java.util.Date;

/**
 * 防伪
 */
public class ShopAntifake {

    /**
     * lotteryStatus is meant to hold one of these three codes, but nothing in the class enforces
     * that or any order of moving between them.
     */
    public static final int LOTTERY_STATUS_PENDING = 0; // 等待抽奖中

    public static final int LOTTERY_STATUS_LOTTERYING = 1; // 抽奖中

    public static final int LOTTERY_STATUS_COMPLETE = 2; // 抽奖结束

    /**
     * The id is a String, unlike the Integer shopId and Long consumerId, and
     * ShopAntifakeService.get looks records up by this String.
     */
    private String id;

    private String ccsAgentId;

    private String ccsAgentName;

    private String ccsTraderId;

    private String ccsTraderName;

    private String ccsBrandName;

    private String province;

    private String city;

    private String ccsModel;

    private String ccsColor;

    private Integer shopId;

    private Long consumerId;

    /**
     * queryNum, lotteryTicket and remainTicket are boxed Integers that stay null until set, so
     * unboxing an unset one into int arithmetic throws NullPointerException.
     */
    private Integer queryNum;

    private Integer lotteryTicket;

    /**
     * The class does not tie remainTicket to lotteryTicket, for example keeping it between zero
     * and the ticket total; any such bound has to be kept by the code that sets them.
     */
    private Integer remainTicket;

    /**
     * The setter accepts any Integer here, including null or values outside 0 to 2.
     */
    private Integer lotteryStatus;

    private Date lastQueryTime;

    private Date lastLotteryTime;

    /**
     * As a Boolean this has three states: true, false and null when never set, and testing a null
     * value in an if statement throws NullPointerException on unboxing.
     */
    private Boolean customizable;

    private Date createTime;

    private Date updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCcsAgentId() {
        return ccsAgentId;
    }

    public void setCcsAgentId(String ccsAgentId) {
        this.ccsAgentId = ccsAgentId;
    }

    public String getCcsAgentName() {
        return ccsAgentName;
    }

    public void setCcsAgentName(String ccsAgentName) {
        this.ccsAgentName = ccsAgentName;
    }

    public String getCcsTraderId() {
        return ccsTraderId;
    }

    public void setCcsTraderId(String ccsTraderId) {
        this.ccsTraderId = ccsTraderId;
    }

    public String getCcsTraderName() {
        return ccsTraderName;
    }

    public void setCcsTraderName(String ccsTraderName) {
        this.ccsTraderName = ccsTraderName;
    }

    public String getCcsBrandName() {
        return ccsBrandName;
    }

    public void setCcsBrandName(String ccsBrandName) {
        this.ccsBrandName = ccsBrandName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCcsModel() {
        return ccsModel;
    }

    public void setCcsModel(String ccsModel) {
        this.ccsModel = ccsModel;
    }

    public String getCcsColor() {
        return ccsColor;
    }

    public void setCcsColor(String ccsColor) {
        this.ccsColor = ccsColor;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public Integer getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(Integer queryNum) {
        this.queryNum = queryNum;
    }

    public Integer getLotteryTicket() {
        return lotteryTicket;
    }

    public void setLotteryTicket(Integer lotteryTicket) {
        this.lotteryTicket = lotteryTicket;
    }

    public Integer getRemainTicket() {
        return remainTicket;
    }

    public void setRemainTicket(Integer remainTicket) {
        this.remainTicket = remainTicket;
    }

    public Integer getLotteryStatus() {
        return lotteryStatus;
    }

    public void setLotteryStatus(Integer lotteryStatus) {
        this.lotteryStatus = lotteryStatus;
    }

    /**
     * The getter returns the stored Date object itself and the setter keeps the caller's instance,
     * so changing either Date afterwards changes this record too; the same holds for every Date
     * field.
     */
    public Date getLastQueryTime() {
        return lastQueryTime;
    }

    public void setLastQueryTime(Date lastQueryTime) {
        this.lastQueryTime = lastQueryTime;
    }

    public Date getLastLotteryTime() {
        return lastLotteryTime;
    }

    public void setLastLotteryTime(Date lastLotteryTime) {
        this.lastLotteryTime = lastLotteryTime;
    }

    public Boolean getCustomizable() {
        return customizable;
    }

    public void setCustomizable(Boolean customizable) {
        this.customizable = customizable;
    }

    /**
     * createTime and updateTime are not filled in by this class; they stay null unless a caller
     * sets them.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
