/*
 * Carries one group-buy order: activity id, order number, required and current person counts, the
 * score and price spent, open and join counts, goods name and image, order state, payment state,
 * tracking number, original price and points price. Each field has a plain getter and setter, and
 * the only default is an empty tracking number. The score, prices and open and join counts are
 * held as Strings, so no arithmetic or formatting happens here and callers convert them as needed.
 */
package com.crawler.horien.vo;

public class GroupOrderVo {
    /** 极团活动订单表组合 */
    private Integer groupOrderId;

    /** 精确活动商品id */
    private Integer groupActivityId;

    /** 订单号 */
    private String orderNumber;

    /** 需要人数 */
    private Integer needPerson;

    /** 花费积分 */
    private String groupScore;

    /** 花费金额 */
    private String groupPrice;

    /** 开团数量 */
    private String successCount;

    /** 参团数量 */
    private String joinCount;

    /** 当前成团人数 */
    private Integer currentPerson;

    /** 商品名 */
    private String goodsName;

    /** 商品图片 */
    private String indexPhoto;

    /** 订单状态 */
    private Integer orderState;

    /** 付款状态 */
    private Integer state;

    /**
     * Because this starts as an empty string, an order with no tracking number reads "" instead of
     * null until a setter stores another value.
     */
    private String expressNum = "";

    /** 活动商品原价 */
    private String realPrice;

    /** 积分商城价格 */
    private String realPoints;

    private Integer payType;

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    /**
     * orderState and state are separate fields, given in the field comments as order state and
     * payment state, so setting one never changes the other.
     */
    public Integer getOrderState() {
        return orderState;
    }

    public void setOrderState(Integer orderState) {
        this.orderState = orderState;
    }

    /**
     * The id is an Integer here, while CrowdOrderVo keys its orders with a Long.
     */
    public Integer getGroupOrderId() {
        return groupOrderId;
    }

    public void setGroupOrderId(Integer groupOrderId) {
        this.groupOrderId = groupOrderId;
    }

    public Integer getGroupActivityId() {
        return groupActivityId;
    }

    public void setGroupActivityId(Integer groupActivityId) {
        this.groupActivityId = groupActivityId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * The order number is stored as passed, without the trimming CrowdOrderVo applies.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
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

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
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

    public Integer getNeedPerson() {
        return needPerson;
    }

    public void setNeedPerson(Integer needPerson) {
        this.needPerson = needPerson;
    }

    /**
     * The score is a String even though it is a points amount. For example, "120" has to be parsed
     * before it can be added to an Integer total.
     */
    public String getGroupScore() {
        return groupScore;
    }

    public void setGroupScore(String groupScore) {
        this.groupScore = groupScore;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    /**
     * successCount and joinCount are Strings, unlike needPerson and currentPerson, which are
     * Integers.
     */
    public String getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(String successCount) {
        this.successCount = successCount;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(String joinCount) {
        this.joinCount = joinCount;
    }

    /**
     * currentPerson is stored independently of needPerson, and nothing here keeps it at or below
     * needPerson.
     */
    public Integer getCurrentPerson() {
        return currentPerson;
    }

    public void setCurrentPerson(Integer currentPerson) {
        this.currentPerson = currentPerson;
    }
}
