package com.crawler.horien.shops;

import com.crawler.redis.utils.RedisManager;

import org.junit.Before;

/**
 * Anti-fake codes and shop lotteries. The CCS stand-in knows code 6100000000000001 (trader T001, brand 示例品牌,
 * 北京市/市辖区 which the code reads as 北京/北京, not customized) and 6100000000000002 (trader T003 with no shop
 * here, customized). Shop 7011 (agent 7, 北京/北京/朝阳区) is trader T001; brand 7 is 示例品牌. A first query
 * of a code gives 3 tickets (setting SHOP_ACTIVITY).
 */
public abstract class ShopLotteryTestBase extends ShopsTestBase {

	protected static final String CODE = "6100000000000001";
	protected static final String CODE_NO_SHOP = "6100000000000002";
	protected static final long CONSUMER = 7101;
	protected static final long OTHER = 7102;

	@Before
	public void setUpLotteries() {
		clean("shop", "agent", "brand", "shop_antifake", "shop_lottery", "shop_lottery_prize", "shop_lottery_record",
				"shop_lottery_ticket", "shop_card_template", "card", "sys_config");
		consumer(CONSUMER, "13900007101", "o-consumer-7101");
		consumer(OTHER, "13900007102", "o-consumer-7102");
		db.update("INSERT INTO agent (id, name) VALUES (7, '华北一级代理'), (9, '华东一级代理')");
		db.update("INSERT INTO brand (id, name) VALUES (7, '示例品牌'), (8, '另一品牌')");
		shop(7011, 7001L, 7, "T001", "朝阳门店", "北京", "北京", "朝阳区", 116.4, 39.9);
		shop(7012, 7003L, 9, "T002", "浦东门店", "上海", "上海", "浦东新区", 121.5, 31.2);
		ticketSetting(3);
		// name, ticket, customized, brands, shops, district, city, province, agents
		lottery(7061, "门店抽奖", null, ",7,", ",7011,", null, null, null, null, "NULL", "NULL", 1);
		lottery(7062, "朝阳定制抽奖", 1, null, null, ",朝阳区,", null, null, null, "NULL", "NULL", 1);
		lottery(7063, "北京另一品牌", null, ",8,", null, null, ",北京,", null, null, "NULL", "NULL", 1);
		lottery(7064, "北京华东代理", null, null, null, null, null, ",北京,", ",9,", "NULL", "NULL", 1);
		lottery(7065, "全国非定制", 0, null, null, null, null, null, null, "NULL", "NULL", 1);
		lottery(7066, "浦东抽奖", null, null, ",7012,", null, null, null, null, "NULL", "NULL", 1);
		lottery(7067, "已关闭", null, null, ",7011,", null, null, null, null, "NULL", "NULL", 0);
		lottery(7068, "已结束", null, null, ",7011,", null, null, null, null, "NULL", "'2020-01-01'", 1);
		lottery(7069, "未开始", null, null, ",7011,", null, null, null, null, "DATE_ADD(NOW(), INTERVAL 1 DAY)", "NULL", 1);
		db.update("INSERT INTO shop_card_template (id, card_name, card_date_type, card_fixed_term, receive_limit)"
				+ " VALUES (7031, '满100减20', 'DATE_TYPE_FIX_TERM', 7, 1)");
		// one prize of each lottery is drawn every time: the others have no chance
		db.update("INSERT INTO shop_lottery_prize (id, lottery_id, name, icon, type, union_id, is_virtual, is_win, stock,"
				+ " probability) VALUES"
				+ " (7071, 7061, '5元红包', 'hb.png', 'redpackage', NULL, 1, 1, -1, 100),"
				+ " (7072, 7061, '谢谢参与', 'xx.png', 'none', NULL, 1, 0, -1, 0),"
				+ " (7073, 7065, '满100减20', 'card.png', 'coupon', 7031, 1, 1, 5, 100),"
				+ " (7074, 7066, '保温杯', 'cup.png', 'goods', NULL, 0, 1, 10, 100),"
				+ " (7075, 7064, '保温杯', 'cup.png', 'goods', NULL, 0, 1, -1, 100)");
	}

	protected void ticketSetting(int tickets) {
		db.update("DELETE FROM sys_config WHERE id = 'SHOP_ACTIVITY'");
		db.update("INSERT INTO sys_config (id, value) VALUES ('SHOP_ACTIVITY', ?)", "{\"antifake_ticket_num\":" + tickets + "}");
		RedisManager.remove("sys:config:SHOP_ACTIVITY");
	}

	private void lottery(int id, String name, Integer customized, String brands, String shops, String district,
			String city, String province, String agents, String begin, String end, int status) {
		db.update("INSERT INTO shop_lottery (id, name, ticket, customized, brand_category_ids, shop_ids, district, city,"
				+ " province, agent_ids, begin_time, end_time, status) VALUES (?, ?, 1, ?, ?, ?, ?, ?, ?, ?, " + begin + ", "
				+ end + ", ?)", id, name, customized, brands, shops, district, city, province, agents, status);
	}

	/** what an anti-fake query leaves: the code of the consumer at the shop, and the shop's tickets */
	protected void queried(String code, long consumerId, int shopId, int remain, Boolean customizable) {
		db.update("INSERT INTO shop_antifake (id, ccs_trader_id, ccs_brand_name, shop_id, consumer_id, query_num,"
				+ " lottery_ticket, remain_ticket, lottery_status, customizable) VALUES (?, 'T001', '示例品牌', ?, ?, 1, 3, ?, 0, ?)",
				code, shopId, consumerId, remain, customizable);
		db.update("INSERT INTO shop_lottery_ticket (consumer_id, shop_id, lottery_ticket, total_lottery_ticket) VALUES"
				+ " (?, ?, ?, 3)", consumerId, shopId, remain);
	}
}
