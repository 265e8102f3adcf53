/*
 * Describes one cart line: the goods and chosen property item, quantity against purchase limit and
 * stock, the property JSON, and sale, real and discounted price and points.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 购物车中的一件商品
 */
@Getter
@Setter
public class ShopcartVo {
    private Long shopcartId;

    private Long goodsId;

    private Long goodsPropItemId;

    private String goodsName;

    private String indexPhoto;

    //购买数量
    private Long num;

    //限购数量
    private Integer limitNum;

    private Long stockNum;

    //商品规格 JSON
    private String propItemJson;

    private BigDecimal salePrice;

    private BigDecimal realPrice;

    private BigDecimal realPoints;

    private BigDecimal discountPrice;

    private Integer discountPoint;
}
