/*
 * Plain Lombok bean for a goods item with price, points and stock; propItemIds and propJson carry
 * its properties as text.
 */
package com.crawler.horien.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Goods {
	private Long goodsId;
	private String goodsPhoto;
	private String indexPhoto;
	private BigDecimal realPrice;
	private BigDecimal realPoints;
	private Long stockNum;
	private Integer limitNum;
	private String propItemIds;
	private String propJson;
}
