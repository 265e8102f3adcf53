/*
 * Plain Lombok bean for one property combination of a goods item, with its own prices, points,
 * stock and limit. Money is BigDecimal and points are Integer.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsPropItem {
	private Long goodsPropItemId;
	private String goodsPropJson;
	private BigDecimal price;
	private BigDecimal realPrice;
	private BigDecimal discountPrice;
	private Integer point;
	private Integer discountPoint;
	private Integer stock;
	private Integer limitNum;
}
