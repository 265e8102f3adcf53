/*
 * Plain Lombok bean for one payment against an order, split into money, points and coins, with
 * every amount held as BigDecimal so that sums avoid binary floating-point error.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CostRecord {
	private Long costRecordId;
	private Long userId;
	private Long indentId;
	private String indentNum;
	private Integer payType;
	private BigDecimal payMoney;
	private BigDecimal payPoints;
	private BigDecimal payCoins;
	private BigDecimal totalMoney;
	private BigDecimal totalPoints;
	private Date createTime;
}
