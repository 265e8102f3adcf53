/*
 * Carries the fields of a help-activity request: user-chosen amounts as strings, required amounts,
 * goods and address ids, a reason and a pay type. Only needMoney and needScore are trimmed on set,
 * and goodsNum is the only field with a non-null default.
 */
package com.crawler.horien.dto;

import java.math.BigDecimal;

public class HelpDto {

    /**
     * Points, money and coin amounts are strings, so any numeric use needs parsing, which fails on
     * null or non-numeric text.
     */
    private  String usePoints;//积分

    private  String useMoney; //金额

    private  String useCoin;//金币

    private String addressId; //地址id

    private  String reason;//理由

    /**
     * Defaults to 1, so a request that never sets a quantity still counts one item; calling
     * setGoodsNum with null removes this default.
     */
    private  Long  goodsNum=1l;//商品数量 默认 1个

    /**
     * helpId is a String here, while HelpToDto keeps its helpId as an Integer.
     */
    private  String helpId;//活动id

    private  Integer goodsId;

    private  String  needMoney;//需要的金币

    private  String  needScore; //需要的积分

    /**
     * Unlike needScore, which is text, this amount is a BigDecimal and keeps exact decimal digits.
     */
    private BigDecimal needPayScore;//需要支付的积分

    private  Integer helpScore;//好友已完成助力值

    private String  type;

    private Integer payType; //支付方式


    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }


    public String getHelpId() {
        return helpId;
    }
    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public BigDecimal getNeedPayScore() {
        return needPayScore;
    }

    public void setNeedPayScore(BigDecimal needPayScore) {
        this.needPayScore = needPayScore;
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

    public void setNeedMoney(String needMoney) {
        // Trims surrounding whitespace and keeps null as null; for example " 200 " is stored as
        // "200".
        this.needMoney = needMoney == null ? null : needMoney.trim();
    }

    public String getNeedScore() {
        return needScore;
    }

    public void setNeedScore(String needScore) {
        // Same trimming rule as setNeedMoney; the other string setters store their input
        // untouched.
        this.needScore = needScore == null ? null : needScore.trim();
    }

    public Integer getHelpScore() {
        return helpScore;
    }

    public void setHelpScore(Integer helpScore) {
        this.helpScore = helpScore;
    }

    public String getUsePoints() {
        return usePoints;
    }

    public void setUsePoints(String usePoints) {
        this.usePoints = usePoints;
    }

    public String getUseMoney() {
        return useMoney;
    }

    public void setUseMoney(String useMoney) {
        this.useMoney = useMoney;
    }

    public String getUseCoin() {
        return useCoin;
    }

    public void setUseCoin(String useCoin) {
        this.useCoin = useCoin;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public Long getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Long goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
