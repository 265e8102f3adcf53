/*
 * Plain Lombok bean for a group order that links a user, a group activity and a group result. Here
 * addressId is an Integer, although userId is a Long.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupOrder {
	private Integer groupOrderId;
	private String orderNumber;
	private Integer groupActivityId;
	private Integer groupResultId;
	private Long userId;
	private Integer addressId;
	private Integer isStart;
	private Integer state;
	private Date createTime;
}
