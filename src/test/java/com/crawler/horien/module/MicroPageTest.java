/*
 * Tests GET /v2/micropages/{id}, which returns a page row with its page_module rows, each filled
 * from the table of its type. Each test inserts modules with module(), then the rows of their type
 * tables, and checks the JSON. Modules come in their displayorder, and only those of the requested
 * page appear. All module tables are emptied and both pages recreated before each test, since
 * every test uses fixed ids.
 */
package com.crawler.horien.module;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * F1 micro page with its modules: v2 /micropages/{id}.
 */
public class MicroPageTest extends WebTestBase {

	private static final long USER = 8001;

	@Before
	public void cleanTables() {
		for (String table : new String[] {"micro_page", "page_module", "module_sign", "module_single", "module_slide",
				"module_scroller", "module_multi", "module_floor", "module_group", "module_textarea", "module_richtext",
				"module_video", "module_article", "goods_group", "goods_group_relation"}) {
			db.update("DELETE FROM " + table);
		}
		// Goods, prop items and articles are removed only in the 8001 to 8099 range the tests use.
		db.update("DELETE FROM goods WHERE goods_id BETWEEN 8001 AND 8099");
		db.update("DELETE FROM goods_prop_item WHERE goods_prop_item_id BETWEEN 8001 AND 8099");
		db.update("DELETE FROM community_article WHERE community_article_id BETWEEN 8001 AND 8099");
		// Page 2 exists so its modules can be shown not to appear on page 1.
		db.update("INSERT INTO micro_page (id, channel) VALUES (1, 'home'), (2, 'other')");
	}

	/** Expected JSON array values (json-path maps the actual array onto an ArrayList) */
	private static List<Object> list(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	/**
	 * One page_module row; its type decides which module table supplies its content.
	 */
	private void module(long id, long pageId, String type, String name, int displayorder) {
		db.update("INSERT INTO page_module (id, page_id, type, name, displayorder) VALUES (?, ?, ?, ?, ?)", id, pageId, type,
				name, displayorder);
	}

	@Test
	public void pageComesWithItsModulesInPageOrderEachOfItsOwnType() throws Exception {
		// Displayorder 1 to 4 puts these as 12, 13, 11, 14, not in insert order.
		module(11, 1, "textarea", "公告", 3);
		module(12, 1, "slide", "轮播", 1);
		module(13, 1, "sign", "招牌", 2);
		// search has no type table rows, so it comes back with its base fields and no content.
		module(14, 1, "search", "搜索", 4);
		// This page 2 module must not appear.
		module(21, 2, "video", "别页视频", 0);
		db.update("INSERT INTO module_textarea (module_id, content) VALUES (11, '欢迎光临')");
		// Slide items sort by their own displayorder, so s1 comes before s2 although it was
		// inserted second.
		db.update("INSERT INTO module_slide (module_id, image, displayorder, event_type, target_id, target_name) VALUES"
				+ " (12, 'http://img/s2.png', 2, 'goods', 5, '茶叶'), (12, 'http://img/s1.png', 1, 'micropage', 2, '活动')");
		db.update("INSERT INTO module_sign (module_id, image, event_type, link) VALUES (13, 'http://img/sign.png', 'link',"
				+ " 'http://x/a')");
		mvc.perform(as(USER, get("/v2/micropages/1")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.id").value(1))
				.andExpect(jsonPath("$.channel").value("home"))
				.andExpect(jsonPath("$.modules[*].module_id").value(list(12, 13, 11, 14)))
				.andExpect(jsonPath("$.modules[*].type").value(list("slide", "sign", "textarea", "search")))
				.andExpect(jsonPath("$.modules[0].name").value("轮播"))
				.andExpect(jsonPath("$.modules[0].items[*].image").value(list("http://img/s1.png", "http://img/s2.png")))
				.andExpect(jsonPath("$.modules[0].items[*].event_type").value(list("micropage", "goods")))
				.andExpect(jsonPath("$.modules[0].items[*].target_id").value(list(2, 5)))
				.andExpect(jsonPath("$.modules[1].image").value("http://img/sign.png"))
				.andExpect(jsonPath("$.modules[1].event_type").value("link"))
				.andExpect(jsonPath("$.modules[1].link").value("http://x/a"))
				.andExpect(jsonPath("$.modules[2].content").value("欢迎光临"))
				.andExpect(jsonPath("$.modules[3].displayorder").value(4))
				.andExpect(jsonPath("$.modules[3].content").doesNotExist());
	}

	@Test
	public void unknownPageIsAnsweredEmpty() throws Exception {
		// An unknown id answers 200 with an empty body rather than an error; no user is set on
		// this request.
		mvc.perform(get("/v2/micropages/99")).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	public void pageWithoutModulesHasAnEmptyList() throws Exception {
		// Page 1 has no modules of its own; the page 2 module shows it is not picked up.
		module(21, 2, "video", "别页视频", 0);
		mvc.perform(get("/v2/micropages/1")).andExpect(jsonPath("$.modules").isEmpty());
	}

	@Test
	public void goodsModulesFloorShowsTheFirstNumGoodsOfItsGroupAndGroupListsItsGroups() throws Exception {
		module(31, 1, "floor", "楼层", 1);
		module(32, 1, "group", "分组", 2);
		db.update("INSERT INTO goods_group (goods_group_id, name) VALUES (7, '新品'), (8, '热卖')");
		for (int id = 8001; id <= 8003; id++) {
			// Each goods row has one prop item of the same id, named in prop_item_ids.
			db.update("INSERT INTO goods_prop_item (goods_prop_item_id, goods_id, goods_prop_json, price, real_price, point,"
					+ " stock, limit_num) VALUES (?, ?, '颜色:红色', 10, 10, 100, 5, 1)", id, id);
			db.update("INSERT INTO goods (goods_id, goods_name, real_price, real_points, prop_item_ids, status) VALUES"
					+ " (?, ?, 10, 100, ?, 1)", id, "商品" + id, String.valueOf(id));
		}
		// Group 7 sorts 8003, 8001, 8002; floor 31 takes num 2 of them, so 8003 and 8001.
		db.update("INSERT INTO goods_group_relation (group_id, goods_id, sort) VALUES (7, 8003, 1), (7, 8001, 2),"
				+ " (7, 8002, 3), (8, 8002, 1)");
		db.update("INSERT INTO module_floor (module_id, group_id, num) VALUES (31, 7, 2)");
		// The group module lists its groups by displayorder, 7 (1) before 8 (2), though 8 was
		// inserted first.
		db.update("INSERT INTO module_group (module_id, group_id, displayorder) VALUES (32, 8, 2), (32, 7, 1)");
		mvc.perform(get("/v2/micropages/1"))
				.andExpect(jsonPath("$.modules[0].group_id").value(7))
				.andExpect(jsonPath("$.modules[0].num").value(2))
				.andExpect(jsonPath("$.modules[0].items[*].goods_id").value(list(8003, 8001)))
				.andExpect(jsonPath("$.modules[0].items[0].goods_name").value("商品8003"))
				.andExpect(jsonPath("$.modules[1].groups[*].group_id").value(list(7, 8)))
				.andExpect(jsonPath("$.modules[1].groups[*].name").value(list("新品", "热卖")));
	}

	@Test
	public void imageTextAndArticleModules() throws Exception {
		module(41, 1, "single", "单图", 1);
		module(42, 1, "multi", "多图", 2);
		module(43, 1, "scroller", "滑动", 3);
		module(44, 1, "video", "视频", 4);
		module(45, 1, "richtext", "富文本", 5);
		module(46, 1, "article", "帖子", 6);
		db.update("INSERT INTO module_single (module_id, image, event_type, target_id) VALUES (41, 'http://img/one.png',"
				+ " 'goods', 8001)");
		// images stays one comma-separated string in the response, not split into a list.
		db.update("INSERT INTO module_multi (module_id, images) VALUES (42, 'http://img/m1.png,http://img/m2.png')");
		// Scroller items sort by displayorder too; with no event type inserted, the first item
		// comes back as nonevent.
		db.update("INSERT INTO module_scroller (module_id, image, displayorder) VALUES (43, 'http://img/c2.png', 2),"
				+ " (43, 'http://img/c1.png', 1)");
		db.update("INSERT INTO module_video (module_id, url) VALUES (44, 'http://v/a.mp4')");
		db.update("INSERT INTO module_richtext (module_id, content) VALUES (45, '<p>富文本</p>')");
		db.update("INSERT INTO community_article (community_article_id, article_title, article_content) VALUES"
				+ " (8001, '春游', '去踏青')");
		// The article module carries the community article it points to, under article.
		db.update("INSERT INTO module_article (module_id, article_id) VALUES (46, 8001)");
		mvc.perform(as(USER, get("/v2/micropages/1")))
				.andExpect(jsonPath("$.modules[0].image").value("http://img/one.png"))
				.andExpect(jsonPath("$.modules[0].target_id").value(8001))
				.andExpect(jsonPath("$.modules[1].images").value("http://img/m1.png,http://img/m2.png"))
				.andExpect(jsonPath("$.modules[2].items[*].image").value(list("http://img/c1.png", "http://img/c2.png")))
				.andExpect(jsonPath("$.modules[2].items[0].event_type").value("nonevent"))
				.andExpect(jsonPath("$.modules[3].url").value("http://v/a.mp4"))
				.andExpect(jsonPath("$.modules[4].content").value("<p>富文本</p>"))
				.andExpect(jsonPath("$.modules[5].article_id").value(8001))
				.andExpect(jsonPath("$.modules[5].article.article_title").value("春游"));
	}
}
