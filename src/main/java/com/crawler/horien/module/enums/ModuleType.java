/*
 * Lists the kinds of page module, each pairing a Chinese display label with a string key, and
 * MicroPageService turns a stored module type into one of these constants with valueOf.
 */
package com.crawler.horien.module.enums;

public enum ModuleType {
	// 分组
	group("分组", "group"),
	// 单图
	single("单图", "single"),
	// 多图
	multi("多图", "multi"),
	// 滑动模块
	scroller("滑动模块", "scroller"),
	//搜索框
	search("搜索框", "search"),
	//招牌
	sign("招牌", "sign"),
	//轮播图
	slide("轮播图", "slide"),
	//品牌
	brand("品牌", "brand"),
	//楼层
	floor("楼层", "floor"),
	//联系我们
	contact("联系我们", "contact"),
	//多行文本
	textarea("多行文本", "textarea"),
	//富文本
	richtext("富文本", "richtext"),
	//视频
	video("视频", "video"),
	// 帖子
	article("帖子", "article");
	
	private String name;
	/**
	 * Each constant's value is the same as its own constant name, so valueOf(value) gives back
	 * that constant.
	 */
	private String value;
	
	private ModuleType(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
