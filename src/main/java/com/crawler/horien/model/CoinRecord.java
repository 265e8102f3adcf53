/*
 * One coin change for a user, with the amount, rule id and remark.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CoinRecord {
	private Long coinRecordId;
	private Long userId;
	private Integer coin;
	private Integer coinRuleId;
	private String remark;
	private Date createTime;
}
