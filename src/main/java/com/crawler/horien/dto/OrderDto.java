/*
 * Carries the inputs of an order request: cart and order identifiers, amounts of points, money,
 * coin and tickets to spend, an address, status, quantity, openid, pay type, and a
 * purchase-or-renew record with a member type. Eleven of its fourteen fields are Strings, so any
 * numeric meaning is left to the code that reads them, and no setter trims or validates.
 */
package com.crawler.horien.dto;

public class OrderDto {

    /**
     * ids and shopcartIds are each a single string, and this class does not split them, so any
     * list format inside them is left to the code that reads them.
     */
    private  String  ids; //购物车id

    private  String  indentNum; //订单号


    private  String  usePoints;//积分

    private  String useMoney; //金额

    private  String useCoin;//金币

    private  String useTicket;//门票

    private  String addressId; //地址id

    private String   shopcartIds; //所有购物车id集合

    private String  status;//订单状态

    /**
     * goodsNum has no default here, unlike HelpDto's, so it is null until set.
     */
    private Long    goodsNum;

    private String openid; //用户openid

    private Integer  payType; //支付方式

    private String  record;//购买还是续费

    /**
     * type is an Integer while status and record are Strings, and this class defines no allowed
     * values for any of them.
     */
    private Integer  type;//会员类型

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }


    public String getUseTicket() {
        return useTicket;
    }

    public void setUseTicket(String useTicket) {
        this.useTicket = useTicket;
    }

    public String getUseCoin() {
        return useCoin;
    }

    public void setUseCoin(String useCoin) {
        this.useCoin = useCoin;
    }

    public String getIndentNum() {
        return indentNum;
    }

    public void setIndentNum(String indentNum) {
        this.indentNum = indentNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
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

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getShopcartIds() {
        return shopcartIds;
    }

    public void setShopcartIds(String shopcartIds) {
        this.shopcartIds = shopcartIds;
    }

    public Long getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Long goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
