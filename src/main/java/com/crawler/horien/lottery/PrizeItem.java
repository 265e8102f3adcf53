/*
 * Prize entry with an integer id, a display name and an icon.
 */
package com.crawler.horien.lottery;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖缓存中的奖品(抽奖首页展示)
 */
@Getter
@Setter
public class PrizeItem {
	private Integer id;
	private String name;
	private String icon;
}
