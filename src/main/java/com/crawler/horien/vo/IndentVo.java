/*
 * Mutable order bean: buyer and VIP data, receiver, money and points totals, payment and ticket
 * fields, express number, and the order's product lines as a list and as a map.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IndentVo {
    private Long indentId;

    //订单号
    private String indentNum;

    private Date createTime;

    //订单状态 0->待支付 1->已支付 2->已发货 3->已收货 4->已评价 5->已取消
    private Integer status;

    private String buyerId;

    private String buyerName;

    private Integer buyerVipId;

    private String buyerVipName;

    private String buyerRemark;

    private String receiveName;

    private String receivePhone;

    private String address;

    /**
     * Amounts are BigDecimal, so compare them with compareTo; equals also compares scale, making
     * 1.0 and 1.00 unequal.
     */
    private BigDecimal expressMoney;

    private BigDecimal totalMoney;

    private BigDecimal totalPoints;

    private BigDecimal payMoney;

    private BigDecimal payPoints;

    private BigDecimal payCoin;

    private Long ticketId;

    private BigDecimal ticketMoney;

    private Integer payType;

    private String expressNum;

    private String detail;

    //是否已提醒发货 1->是
    private Integer tip;

    private String indexPhoto;

    private Integer goodsNum;

    private Integer waiting;

    private List<IndentListVo> indentLists;

    //按仓库id分组的订单商品
    private Map<String, List<IndentListVo>> indentListMap;
}
