/*
 * Banner row with an image, a target id or link, a show type, a status and a sort order; the
 * constants name show types 2, 3 and 4.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 轮播图展示类型（showType）；1 首页轮播、6 首页导航由调用处直接写出
 */
@Getter
@Setter
public class Banner {
	public static final int SHOW_TYPE_INDEXAD = 2;
	public static final int SHOW_TYPE_WELCOME = 3;
	public static final int SHOW_TYPE_COMMUNITY = 4;

	private Long bannerId;
	private String image;
	//事件类型，见 EventUtils.convertUrl
	private String eventType;
	private Long targetId;
	private String link;
	/**
	 * Holds one of the SHOW_TYPE constants or the literal 1 or 6.
	 */
	private Integer showType;
	//1 显示
	private Integer status;
	private Integer sort;
	private Date updateTime;
}
