/*
 * Plain Lombok bean for one user's entry in a group result. costMoney is text while costScore is
 * an Integer.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupDetail {
	private Integer groupDetailId;
	private Integer groupResultId;
	private Integer groupActivityId;
	private Long userId;
	private String orderNum;
	private Integer costScore;
	private String costMoney;
	private Integer state;
	private Date createTime;
}
