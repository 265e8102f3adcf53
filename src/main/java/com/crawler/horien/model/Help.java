/*
 * Plain Lombok bean for a help request on a goods item, tracking the needed and current score
 * along with a discount and an end time.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Help {
	private Integer helpId;
	private Long userId;
	private Integer goodsId;
	/**
	 * needMoney and needScore are held as text, unlike the Integer score fields below.
	 */
	private String needMoney;
	private String needScore;
	private Integer helpScore;
	private Integer currentScore;
	private BigDecimal discount;
	private String reason;
	private Integer state;
	private Date endTime;
	private Date createTime;
	private Date updateTime;
}
