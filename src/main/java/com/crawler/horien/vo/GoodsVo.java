/*
 * Mutable product detail bean: prices and points, stock, property items, SKUs, the VIP discount
 * data, and counts plus lists of ratings and questions.
 */
package com.crawler.horien.vo;

import com.crawler.horien.model.GoodsPropItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsVo {
    private Long goodsId;

    private String goodsName;

    private String indexPhoto;

    private String goodsPhoto;

    //商品详情
    private String detail;

    private Long stockNum;

    private BigDecimal realPrice;

    private BigDecimal realPoints;

    private BigDecimal discountPrice;

    private Integer discountPoint;

    //商品属性规格id，逗号分隔
    private String propItemIds;

    //商品属性规格列表
    private List<GoodsPropItem> goodsPropItemList;

    /**
     * Starts as an empty list: the service adds to it directly.
     */
    private List<SkuItemVo> skuList = new ArrayList<SkuItemVo>();

    private Integer vipId;

    private String vipName;

    private BigDecimal vipDiscount;

    /**
     * Primitive, so it defaults to false; Lombok names the getter isSupportVip.
     */
    private boolean supportVip;

    private Integer evaluateCount;

    private List<EvaluateVo> evaluateList;

    private Integer consultCount;

    private List<ConsultVo> consultList;
}
