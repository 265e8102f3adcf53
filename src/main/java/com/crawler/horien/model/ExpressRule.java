/*
 * Plain Lombok bean for an express rule keyed by area code, with BigDecimal money fields.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExpressRule {
	private Long expressRuleId;
	//适用地区编码
	private String address;
	private BigDecimal indentMoney;
	private BigDecimal isFull;
}
