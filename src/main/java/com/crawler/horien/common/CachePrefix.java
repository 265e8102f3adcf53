package com.crawler.horien.common;

/**
 * 积分抽奖(大转盘)缓存 key 前缀
 */
public class CachePrefix {

	/** 活动状态(本地缓存)，值为2表示活动已结束 */
	public static final String STATE_CACHE_PREFIX = "luckydraw.state.";

	/** 活动信息 */
	public static final String LUCKY_ACTIVITY = Constant.APP_ID + ":luckydraw:activity:";

	/** 活动灌入奖池时的锁 */
	public static final String LUCKY_ACTIVITY_LOCK = Constant.APP_ID + ":luckydraw:lock:";

	/** 奖池(每个元素是一个奖品) */
	public static final String PRIZE_POOL = Constant.APP_ID + ":luckydraw:prize:pool:";

	/** 奖品列表 */
	public static final String PRIZE_LIST = Constant.APP_ID + ":luckydraw:prize:list:";

	/** 中奖记录备份(失败补录) */
	public static final String LUCKY_USER_BF = Constant.APP_ID + ":luckyUserBF:";
}
