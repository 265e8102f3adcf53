/*
 * Describes one goods entry in a listing: id, name and image; sale, real and discount prices;
 * point prices; collect, sale and stock counts; help-go and limit values; an address string; and
 * property items. Under the class-level NON_NULL rule, Jackson leaves out any field that is still
 * null, so which keys appear depends on which setters the caller used. The address string can be
 * read in code but is never serialized, because its getter is marked @JsonIgnore. Property items
 * exist both as a comma-separated id string and as a GoodsPropItem list, and nothing here keeps
 * the two in step.
 */
package com.crawler.horien.vo;

import com.crawler.horien.model.GoodsPropItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoodsListVo {

    /**
     * Every field starts null, and under NON_NULL an unset field is dropped rather than written as
     * null. For example, leaving discountPrice unset produces no discountPrice key at all.
     */
    private Long goodsId;

    private String goodsName;

    private String indexPhoto;

    private BigDecimal salePrice;

    private BigDecimal realPrice;

    /**
     * realPoints is a BigDecimal while discountPoint is an Integer, so one must be converted
     * before the two point values can be compared.
     */
    private BigDecimal realPoints;

    private Long collectNum;

    private Integer hasCollect;

    private Long saleNum;

    private Integer isHelpGo;

    private Integer limitNum;

    private BigDecimal discountPrice;

    private Integer discountPoint;

    private Long stockNum;

    private String addressAll;

    //商品属性规格id，逗号分隔
    private String propItemIds;

    //商品属性规格列表
    private List<GoodsPropItem> goodsPropItemList;


    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIndexPhoto() {
        return indexPhoto;
    }

    public void setIndexPhoto(String indexPhoto) {
        this.indexPhoto = indexPhoto;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(BigDecimal realPrice) {
        this.realPrice = realPrice;
    }

    public BigDecimal getRealPoints() {
        return realPoints;
    }

    public void setRealPoints(BigDecimal realPoints) {
        this.realPoints = realPoints;
    }

    public Long getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(Long collectNum) {
        this.collectNum = collectNum;
    }

    public Integer getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(Integer hasCollect) {
        this.hasCollect = hasCollect;
    }

    public Long getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(Long saleNum) {
        this.saleNum = saleNum;
    }

    public Integer getIsHelpGo() {
        return isHelpGo;
    }

    public void setIsHelpGo(Integer isHelpGo) {
        this.isHelpGo = isHelpGo;
    }

    public Integer getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(Integer limitNum) {
        this.limitNum = limitNum;
    }

    public Long getStockNum() {
        return stockNum;
    }

    public void setStockNum(Long stockNum) {
        this.stockNum = stockNum;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Marking the getter makes Jackson ignore the property in both directions, so it is neither
     * written to nor read from JSON. Code can still set and read it directly.
     */
    @JsonIgnore
    public String getAddressAll() {
        return addressAll;
    }

    public void setAddressAll(String addressAll) {
        this.addressAll = addressAll;
    }

    /**
     * Holds comma-separated ids per the field comment, for example "3,7". Nothing parses the
     * string here, and goodsPropItemList is set separately, so the two can disagree.
     */
    public String getPropItemIds() {
        return propItemIds;
    }

    public void setPropItemIds(String propItemIds) {
        this.propItemIds = propItemIds;
    }

    public List<GoodsPropItem> getGoodsPropItemList() {
        return goodsPropItemList;
    }

    public void setGoodsPropItemList(List<GoodsPropItem> goodsPropItemList) {
        this.goodsPropItemList = goodsPropItemList;
    }

    public Integer getDiscountPoint() {
        return discountPoint;
    }

    public void setDiscountPoint(Integer discountPoint) {
        this.discountPoint = discountPoint;
    }
}
