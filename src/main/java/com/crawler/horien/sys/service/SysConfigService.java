/*
 * Reads system settings, either as a raw string by key or through typed accessors that each return
 * one setting group, such as the VIP rule or the app discount.
 */
package com.crawler.horien.sys.service;

import com.crawler.horien.redpacket.pojo.RedPacketExchangeSetting;
import com.crawler.horien.shop.vo.ShopActivitySetting;
import com.crawler.horien.vo.user.VipRule;

import java.math.BigDecimal;

public interface SysConfigService
{
	/**
	 * 获取设置
	 * @param key 
	 */
	String get(String key);
	
	/**
	 * 获取VIP规则设置
	 */
	VipRule getVipRule();
	/**
	 * 获取扫码激活活动设置
	 */
	ShopActivitySetting getShopActivitySetting();
	/**
	 * 获取生日赠送祝福语
	 */
	String getBirthdayCongratulation();
	/**
	 * 获取app客户端折扣
	 */
	BigDecimal getAppDiscount();
	/**
	 * 获取抽红包兑换活动设置
	 */
	RedPacketExchangeSetting getRedPacketExchangeSetting();
	
}
