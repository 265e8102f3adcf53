// Stand-in for the maker's order value handed to the payment helpers.
package com.crawler.pay.common;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class OrderBase {

	private String orderNo;

	/** amount in yuan */
	private BigDecimal fee;

	private String subject;

	private String detail;
}
