/*
 * Plain Lombok bean for one goods line of an order, joined to Indent by indentId. It carries the
 * goods name, photo and property text alongside the money and points.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IndentList {
	private Long indentListId;
	private Long indentId;
	private Long goodsId;
	private String goodsName;
	private String goodsPhoto;
	private String goodsProp;
	private Long goodsNum;
	private BigDecimal money;
	private BigDecimal saleMoney;
	private BigDecimal points;
	private BigDecimal originalPoints;
	private Date createTime;
}
