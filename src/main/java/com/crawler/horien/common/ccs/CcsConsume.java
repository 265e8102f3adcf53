/*
 * Value holder for a pending point deduction. The no-argument constructor allows it to be created
 * empty and then filled through the setters.
 */
package com.crawler.horien.common.ccs;

import lombok.Getter;
import lombok.Setter;

/**
 * 待同步到 CCS 的积分扣减(手机号、积分、订单号)
 */
@Getter
@Setter
public class CcsConsume {
	private String mobile;
	private int amount;
	private String orderNo;

	public CcsConsume() {
	}

	public CcsConsume(String mobile, int amount, String orderNo) {
		this.mobile = mobile;
		this.amount = amount;
		this.orderNo = orderNo;
	}
}
