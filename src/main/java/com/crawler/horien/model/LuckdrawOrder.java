/*
 * Plain Lombok bean for one user's order in a lucky-draw activity, with the prize, delivery
 * address, result, state and delete flag.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LuckdrawOrder {
	private String orderNumber;
	private Integer luckdrawActivityId;
	private Long userId;
	private Long prizeId;
	private Long addressId;
	private Integer result;
	private Integer state;
	private Integer isDel;
	private Date createTime;
	private Date updateTime;
}
