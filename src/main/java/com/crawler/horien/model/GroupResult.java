/*
 * Plain Lombok bean for one formed group under a group activity: who started it, for which goods,
 * and how it was paid. payMoney is BigDecimal, while payPoints and payCoin are Integers.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupResult {
	private Integer groupResultId;
	private Integer groupActivityId;
	private String groupNumber;
	private Long userId;
	private Long goodsId;
	private Integer needPerson;
	/**
	 * Set against needPerson to show how many places are still open. Both fields are nullable
	 * Integers.
	 */
	private Integer currentPerson;
	private Integer state;
	private Integer payType;
	private BigDecimal payMoney;
	private Integer payPoints;
	private Integer payCoin;
	private String tradeNo;
	private Date beginTime;
	private Date endTime;
	private Date createTime;
	private Date updateTime;
}
