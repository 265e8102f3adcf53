/*
 * Plain Lombok bean for a goods category, nested through parentId, with a sort value.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsType {
	private Long goodsTypeId;
	private Long parentId;
	private String typeName;
	private Integer sort;
}
