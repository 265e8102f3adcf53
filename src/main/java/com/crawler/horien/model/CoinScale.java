/*
 * Row pairing a money amount with a coin amount, both as BigDecimal.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CoinScale {
	private Integer id;
	private BigDecimal money;
	private BigDecimal coin;
}
