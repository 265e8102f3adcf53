/*
 * Plain Lombok bean for a user's order against a help request, with cost score, start flag and
 * state.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class HelpOrder {
	private Integer helpOrderId;
	private String orderNumber;
	private Integer helpId;
	private Long userId;
	private Integer addressId;
	private Integer costScore;
	private Integer isStart;
	private Integer state;
	private Date createTime;
}
