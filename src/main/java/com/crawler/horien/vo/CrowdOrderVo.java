/*
 * Carries one crowd-activity order for display: the order number, the activity and goods it
 * belongs to, the buyer and address, the quantity, the points, money and coin spent, the pay type,
 * order and activity states, and the required person count. Each field has a getter and setter.
 * The only logic is that the order-number and money setters trim surrounding whitespace, and the
 * express number starts as an empty string.
 */
package com.crawler.horien.vo;

public class CrowdOrderVo {
    /**
     * Boxed ids and counts are null until set, and no setter here checks their ranges.
     */
    private Long crowdOrderId;

    //订单号
    private String orderNumber;

    //活动商品id
    private Integer crowdActivityId;
    
    //用户id
    private Long userId;
    
    //地址id
    private Long addressId;
    
    //购买数量
    private Integer buyCount;
    
    //花费积分
    private Integer costScore;
    
    //花费金钱
    private String costMoney;
    
    private Integer state;
    
    private String goodsName;

    private String indexPhoto;

    private Integer actState;

    /**
     * Because this starts as an empty string, an order never given a tracking number reads ""
     * rather than null. setExpressNum can still store null.
     */
    private String expressNum = "";

    private Integer costCoin;

    private Integer payType;

    //需要人数
    private Integer needPerson;

    private Long goodsId;

    public String getIndexPhoto() {
        return indexPhoto;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setIndexPhoto(String indexPhoto) {
        this.indexPhoto = indexPhoto;
    }

    public Long getCrowdOrderId() {
        return crowdOrderId;
    }

    public void setCrowdOrderId(Long crowdOrderId) {
        this.crowdOrderId = crowdOrderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        // Null stays null; otherwise leading and trailing whitespace is removed. For example, "
        // A100 " is stored as "A100", so later comparisons against the stored number see no
        // padding.
        this.orderNumber = orderNumber == null ? null : orderNumber.trim();
    }

    public Integer getCrowdActivityId() {
        return crowdActivityId;
    }

    public void setCrowdActivityId(Integer crowdActivityId) {
        this.crowdActivityId = crowdActivityId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public Integer getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(Integer buyCount) {
        this.buyCount = buyCount;
    }

    public Integer getCostScore() {
        return costScore;
    }

    public void setCostScore(Integer costScore) {
        this.costScore = costScore;
    }

    public String getCostMoney() {
        return costMoney;
    }

    /**
     * Money is kept as a String, so no arithmetic or scale is applied here. It is trimmed the same
     * way as the order number.
     */
    public void setCostMoney(String costMoney) {
        this.costMoney = costMoney == null ? null : costMoney.trim();
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getActState() {
        return actState;
    }

    public void setActState(Integer actState) {
        this.actState = actState;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public Integer getCostCoin() {
        return costCoin;
    }

    public void setCostCoin(Integer costCoin) {
        this.costCoin = costCoin;
    }

    public Integer getNeedPerson() {
        return needPerson;
    }

    public void setNeedPerson(Integer needPerson) {
        this.needPerson = needPerson;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }
}
