/*
 * Holds the cached lottery's id, skin, rule text and prize list alongside both background
 * variants.
 */
package com.crawler.horien.lottery;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖活动缓存(redis DB6)，转换为抽奖首页数据：会员抽奖用 background，门店抽奖用 backgroundImage 与 backgroundColor
 */
@Getter
@Setter
public class LotteryCache {
	private String id;
	private List<PrizeItem> prizes;
	private Integer skin;
	private String background;
	private String backgroundImage;
	private String backgroundColor;
	private String rule;
}
