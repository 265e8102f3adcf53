/*
 * Holds the data for one goods detail view: name, banner images, original, discounted and current
 * price and points, a favorite flag, sale and stock counts, price and point ranges, and lists of
 * evaluations, consultations, properties and SKUs.
 */
package com.crawler.horien.vo.goods;

import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.vo.ConsultVo;
import com.crawler.horien.vo.EvaluateVo;
import com.crawler.horien.vo.PropVo;
import com.crawler.horien.vo.SkuItemVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailVo {
	private Long id;
	private String goodsName;// 	名称
	private List<String> banners;// 广告图
	private BigDecimal originalPrize;
	private BigDecimal originalPoints;// 商品原始积分

	private BigDecimal discountPrice;
	private BigDecimal price;// 金额
	private BigDecimal points;// 积分
	private boolean favorite;// 是否收藏
	private String propItemIds;

	private Long saleNum;
	private Long stockNum;

	private String goodsPhoto;// 	商品主图片

	private String intro;// 	产品描述，文字描述
	private String detail;// 	商品详情
	private BigDecimal minPrice;// 	 商品最低价(默认sku1 的价格)
	private BigDecimal maxPrice;// 	商品最高价（上若只有一个 max=min）
	private Integer minPoint;// 	商品最低积分(默认sku1 的积分)
	private Integer maxPoint;// 	商品最高积分（上若只有一个 max=min）

	private List<EvaluateVo> evaluateList;
	private List<ConsultVo> consultList;

	private List<PropVo> propList;
	private List<GoodsPropItem> goodsPropItemList;
	/**
	 * Starts as an empty list, so the SKU list is non-null from construction.
	 */
	private List<SkuItemVo> skuList = new ArrayList<SkuItemVo>();
}
