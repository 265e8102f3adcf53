/*
 * Mutable bean for one product line of an order: product, quantity, money and points, the
 * warehouse it ships from, and its own status.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IndentListVo {
    private Long indentListId;

    private Long indentId;

    private String buyerId;

    //状态 2->已发货
    private Integer status;

    private Long warehouseId;

    private Long goodsId;

    private String goodsName;

    private String goodsPhoto;

    private Long goodsNum;

    private BigDecimal money;

    private BigDecimal points;

    //商品规格
    private String goodsProp;
}
