/*
 * Cart request fields: cart id, goods, SKU, quantity and buy type.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CartDto {
    //购物车id
    private Long id;

    private Long goodsId;

    //商品规格id
    private Long skuId;

    private Integer num;

    //购买方式 1->直接购买
    private Integer buyType;
}
