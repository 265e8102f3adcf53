/*
 * Gathers one lucky-draw entry: activity, user and prize ids, the user's names and address id,
 * request IP and timestamp, an order number, points before and after, a sync flag and error text.
 * It has no logic, and each accessor stores or returns the field as given.
 */
package com.crawler.horien.dto;

import java.math.BigDecimal;

public class LuckyDto {
    private Integer luckdrawActivityId;

    private Long userId;

    private String loginName;

    private String nickName;

    private Long addressId;

    private String ipAddr;

    private Long prizeId;

    /**
     * A Boolean wrapper has three states: true, false, and null when never set; testing it in an
     * if without a null check throws NullPointerException.
     */
    private Boolean ccsSyncState;

    /**
     * The timestamp is kept as text; this class neither parses it nor checks its format.
     */
    private String timeStamp;

    private String orderNum;

    /**
     * Points are BigDecimal, so compare them with compareTo, because equals also compares scale
     * and treats 10 and 10.0 as unequal.
     */
    private BigDecimal beforePoints;

    private BigDecimal afterPoints;

    /**
     * Error text sits alongside the other fields, and nothing here clears it when other fields
     * change.
     */
    private String error;

    public Integer getLuckdrawActivityId() {
        return luckdrawActivityId;
    }

    public void setLuckdrawActivityId(Integer luckdrawActivityId) {
        this.luckdrawActivityId = luckdrawActivityId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public Long getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(Long prizeId) {
        this.prizeId = prizeId;
    }

    public Boolean getCcsSyncState() {
        return ccsSyncState;
    }

    public void setCcsSyncState(Boolean ccsSyncState) {
        this.ccsSyncState = ccsSyncState;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public BigDecimal getBeforePoints() {
        return beforePoints;
    }

    public void setBeforePoints(BigDecimal beforePoints) {
        this.beforePoints = beforePoints;
    }

    public BigDecimal getAfterPoints() {
        return afterPoints;
    }

    public void setAfterPoints(BigDecimal afterPoints) {
        this.afterPoints = afterPoints;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
