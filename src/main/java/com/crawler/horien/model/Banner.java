package com.crawler.horien.model;

/**
 * 轮播图展示类型（showType）；1 首页轮播、6 首页导航由调用处直接写出
 */
public class Banner {
	public static final int SHOW_TYPE_INDEXAD = 2;
	public static final int SHOW_TYPE_WELCOME = 3;
	public static final int SHOW_TYPE_COMMUNITY = 4;
}
