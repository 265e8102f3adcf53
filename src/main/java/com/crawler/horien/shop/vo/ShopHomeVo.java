/*
 * Extends Shop, so it carries every store field, and adds a list of activities and a coin count
 * for the response.
 */
package com.crawler.horien.shop.vo;

import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopActivity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 商家个人资料：门店信息（由 Shop 转换而来）加上进行中的活动和奖励金币
 */
@Getter
@Setter
public class ShopHomeVo extends Shop {
    private List<ShopActivity> activities;

    //门店活动奖励的金币数
    private Integer rewardCoins;
}
