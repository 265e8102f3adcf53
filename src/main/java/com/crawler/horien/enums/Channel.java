/*
 * Lists the activity channels as enum constants, each with a string id, a display name and a page
 * path beginning with a slash.
 */
package com.crawler.horien.enums;

public enum Channel {
	/**
	 * The id can differ from the constant name: redpacketExchange has the id redpacket_exchange
	 * and shopActivity has shop_activity, so name() and getId() are not interchangeable.
	 */
	redpacketExchange("redpacket_exchange","现金红包", "/activities/redpacket/redpacket"),
	exchange("exchange","积分兑换	", "/pages/exchange/exchange"),
	prizewheel("prizewheel","积分抽奖", "/activities/prizewheel/prizewheel"),
	pointbuy("pointbuy","8分赢福", "/activities/pointbuy/pointbuy"),
	help("help","助力淘", "/activities/help/help"),
	seckill("seckill","积分秒杀", "/activities/seckill/seckill"),
	group("group","拼团", "/activities/group/group"),
	crowdfunding("crowdfunding","众筹", "/activities/crowdfunding/crowdfunding"),
	wishingwell("wishingwell","许愿池", "/activities/wishingwell/wishingwell"),
	community("community","社区", "/community/community/index"),
	shopActivity("shop_activity","门店活动", "/shop/activity/activity");
	/**
	 * These fields are not final.
	 */
	private String id;
	private String name;
	private String path;
	Channel(String id,String name, String path){
		this.id = id;
		this.name = name;
		this.path = path;
	}
	public String getId() {
		return id;
	}
	/**
	 * Each enum constant is a single shared instance, so a setter call changes the value every
	 * caller sees for the rest of the JVM's life.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
