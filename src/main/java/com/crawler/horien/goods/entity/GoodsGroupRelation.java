/*
 * Links one goods item to one group, with a sort value.
 */
package com.crawler.horien.goods.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 商品分组关系
 */
@Getter
@Setter
public class GoodsGroupRelation {
	private Integer groupId;
	private Long goodsId;
	private Integer sort;
}
