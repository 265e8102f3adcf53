/*
 * Plain Lombok bean for one order. It holds the buyer, a goods summary, totals, the amounts paid
 * in money, points and coin, a ticket discount, delivery details and timestamps. Its line items
 * are IndentList rows that carry the same indentId.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Indent {
	private Long indentId;
	private String indentNum;
	/**
	 * Holds an IndentType index, from 1 through 8.
	 */
	private Integer actType;
	private Integer status;
	/**
	 * A String, unlike the Long user ids in the other models.
	 */
	private String buyerId;
	private String buyerName;
	private String buyerPhone;
	private Integer buyerVipId;
	private String buyerRemark;
	private String detail;
	private String goodsNames;
	private String indexPhoto;
	private Integer goodsNum;
	private BigDecimal totalMoney;
	private BigDecimal totalPoints;
	private BigDecimal payMoney;
	private BigDecimal payPoints;
	private BigDecimal payCoin;
	private BigDecimal expressMoney;
	private Integer payType;
	private String tradeNo;
	private Long ticketId;
	private BigDecimal ticketMoney;
	private Long addressId;
	private String address;
	private String receiveName;
	private String receivePhone;
	private String expressNum;
	private Integer tip;
	private Integer waiting;
	private Date payTime;
	private Date createTime;
	private Date updateTime;
}
