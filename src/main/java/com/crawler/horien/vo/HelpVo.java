/*
 * Holds a flat set of mutable fields, each read and written through a plain getter and setter,
 * with no logic beyond the setters and default noted below. Prices, scores and payment amounts are
 * held as Strings, so any arithmetic or comparison needs the caller to parse them; only discount
 * is a BigDecimal. Nothing here checks one field against another, so whoever fills the object
 * keeps pay and price values consistent.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;
import java.util.List;

public class HelpVo {
    /**
     * Identifiers and counters use boxed Integer, so each getter returns null until its setter
     * runs, and unboxing such a null into an int throws NullPointerException.
     */
    private Integer helpId;

    private Integer state;

    private Integer goodsId;
    private String goodsName;
    private String indexPhoto;

    private String needMoney;

    private String needScore;

    private Integer userId;

    private Integer helpScore;

    private Integer currentScore;

    private Integer helpCount;
    private String realPrice;
    private String realPoints;//积分

    private String salePrice;
    private String payMoney;
    private String payPoints;
    private String costScore;
    private Integer num;

    private Integer orderState;
    /**
     * expressNum starts as the empty string rather than null, so getExpressNum returns "" until a
     * setter replaces it; setExpressNum(null) still stores null, since that setter has no guard.
     */
    private String expressNum = "";

    private Integer payType;
    private String indentNum;
    private Integer orderId;
    /**
     * discount is the only decimal-typed amount here, so it keeps an exact decimal scale while the
     * String amounts carry whatever text they were given.
     */
    private BigDecimal discount;

    /**
     * The list reference is stored and returned as given, with no copy, so changes made through
     * either the caller's reference or this getter are seen by both; it is null until set.
     */
    private List<RecordVo> joinUserVoList;

    public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public String getIndentNum() {
        return indentNum;
    }

    public void setIndentNum(String indentNum) {
        this.indentNum = indentNum;
    }


    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getCostScore() {
        return costScore;
    }

    public void setCostScore(String costScore) {
        this.costScore = costScore;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayPoints() {
        return payPoints;
    }

    public void setPayPoints(String payPoints) {
        this.payPoints = payPoints;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public Integer getOrderState() {
        return orderState;
    }

    public void setOrderState(Integer orderState) {
        this.orderState = orderState;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }


    public Integer getHelpId() {
        return helpId;
    }

    public void setHelpId(Integer helpId) {
        this.helpId = helpId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    /**
     * Trims surrounding whitespace, so " 12.50 " is stored as "12.50"; the null check keeps trim()
     * from throwing and lets null pass through unchanged.
     */
    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney == null ? null : needMoney.trim();
    }

    public String getNeedScore() {
        return needScore;
    }

    /**
     * Same normalization as setNeedMoney: null stays null, otherwise leading and trailing
     * whitespace is stripped before storing.
     */
    public void setNeedScore(String needScore) {
        this.needScore = needScore == null ? null : needScore.trim();
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getHelpScore() {
        return helpScore;
    }

    public void setHelpScore(Integer helpScore) {
        this.helpScore = helpScore;
    }

    public Integer getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(Integer currentScore) {
        this.currentScore = currentScore;
    }

    public Integer getHelpCount() {
        return helpCount;
    }

    public void setHelpCount(Integer helpCount) {
        this.helpCount = helpCount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIndexPhoto() {
        return indexPhoto;
    }

    public void setIndexPhoto(String indexPhoto) {
        this.indexPhoto = indexPhoto;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getRealPoints() {
        return realPoints;
    }

    public void setRealPoints(String realPoints) {
        this.realPoints = realPoints;
    }

    public List<RecordVo> getJoinUserVoList() {
        return joinUserVoList;
    }

    public void setJoinUserVoList(List<RecordVo> joinUserVoList) {
        this.joinUserVoList = joinUserVoList;
    }

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}
}
