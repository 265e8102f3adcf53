/*
 * Plain Lombok bean for one user's order in a crowd activity. costMoney is a String while
 * costScore is an Integer, so parse the money before doing arithmetic on it.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrowdOrder {
	private Long crowdOrderId;
	private String orderNumber;
	private Integer crowdActivityId;
	private Long userId;
	private Long addressId;
	private Integer buyCount;
	private Integer costScore;
	private String costMoney;
	private Integer state;
	private Date createTime;
}
