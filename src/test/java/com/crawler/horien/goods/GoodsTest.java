/*
 * Checks the goods catalogue endpoints, v2 and the older v1, against three goods on shelf and one
 * off shelf built with the GoodsTestBase helpers, plus search words, index lists, categories,
 * consultations and evaluations inserted directly. The user lives in 菏泽市, so city-aware lists drop
 * goods limited to other cities, and price and points discounts apply only when the request asks
 * for them. Tests that read cached data remove the Redis keys first so the service reads the rows
 * just written.
 */
package com.crawler.horien.goods;

import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.service.AppService;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.redis.utils.RedisManager;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * B1 goods catalogue, B2 search words and the index goods, B3 categories, B4 consultations and evaluations.
 */
public class GoodsTest extends GoodsTestBase {

	private static final long USER = 3001;

	@Before
	public void setUp() {
		user(USER, 500, 0, "菏泽市");
		appDiscount(null);
		goods(1, "保温杯", null, "颜色:红色;99.00;300;10;2", "颜色:蓝色;89.00;280;5;2");
		goods(2, "雨伞", "菏泽市,济南市", "颜色:黑色;39.50;100;20;5");
		goods(3, "茶叶", "北京市", "规格:250g;120.00;500;8;1");
		// Goods 1 and 2 get goods_type 1 with categories 11 and 12, and goods 3 gets type 2 with
		// category 21; goods 1 is recommended and goods 2 flagged for help, which the rcmd and
		// help modes select.
		db.update("UPDATE goods SET goods_type = 1, type_id = 11, recommand = 1 WHERE goods_id = 1");
		db.update("UPDATE goods SET goods_type = 1, type_id = 12, is_help_go = 1 WHERE goods_id = 2");
		db.update("UPDATE goods SET goods_type = 2, type_id = 21 WHERE goods_id = 3");
		// Status 0 keeps goods 4 out of every list and detail below, even though it names sku 11
		// in prop_item_ids.
		db.update("INSERT INTO goods (goods_id, goods_name, real_price, prop_item_ids, status) VALUES (4, '下架杯', 1, '11', 0)");
	}

	@Test
	public void v2ListPagesGoodsOnShelfWithTheirFirstSpecification() throws Exception {
		// Highest id first, two per page: total 3 without goods 4, page 1 holds goods 3 and 2, and
		// each item carries its first specification's price and id.
		mvc.perform(as(USER, get("/v2/goods").param("size", "2")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total_count").value(3))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(3, 2)))
				.andExpect(jsonPath("$.items[0].real_price").value(120.0))
				.andExpect(jsonPath("$.items[0].discount_price").value(120.0))
				.andExpect(jsonPath("$.items[0].goods_prop_item_list[0].goods_prop_item_id").value(31));
		mvc.perform(as(USER, get("/v2/goods").param("page", "2").param("size", "2")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(1)))
				.andExpect(jsonPath("$.items[0].goods_prop_item_list[*].price").value(list(99.0, 89.0)));
	}

	@Test
	public void v2ListModesKeywordAndSorting() throws Exception {
		// Level 1 filters by goods_type and level 2 by type_id; without a level, catid 21 is
		// matched as level 2.
		mvc.perform(as(USER, get("/v2/goods").param("mode", "category").param("level", "1").param("catid", "1")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(2, 1)));
		mvc.perform(as(USER, get("/v2/goods").param("mode", "category").param("level", "2").param("catid", "21")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(3)));
		mvc.perform(as(USER, get("/v2/goods").param("mode", "category").param("catid", "21")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(3)));
		mvc.perform(as(USER, get("/v2/goods").param("mode", "rcmd")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(1)));
		mvc.perform(as(USER, get("/v2/goods").param("mode", "help")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(2)));
		// The keyword is sent still percent-encoded, and only goods 1 matches.
		mvc.perform(as(USER, get("/v2/goods").param("keyword", "%E6%9D%AF")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(1)));
		// Ascending by price: 39.50, then goods 1 with specifications at 89 and 99, then 120.
		mvc.perform(as(USER, get("/v2/goods").param("sortField", "price").param("sortType", "asc")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(2, 1, 3)));
		// Group 7 lists its goods by the relation's sort, so goods 3 precedes goods 1, and group
		// 8's goods stays out.
		db.update("INSERT INTO goods_group_relation (group_id, goods_id, sort) VALUES (7, 3, 1), (7, 1, 2), (8, 2, 1)");
		mvc.perform(as(USER, get("/v2/goods").param("mode", "group").param("gid", "7")))
				.andExpect(jsonPath("$.total_count").value(2))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(3, 1)));
		// goods without specifications are priced from the goods itself
		db.update("INSERT INTO goods (goods_id, goods_name, real_price, real_points, goods_type, type_id, status)"
				+ " VALUES (6, '无规格', 50, 10, 2, 22, 1)");
		mvc.perform(as(USER, get("/v2/goods").param("mode", "category").param("level", "2").param("catid", "22")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(6)))
				.andExpect(jsonPath("$.items[0].discount_price").value(50.0));
	}

	@Test
	public void appAndVipDiscounts() throws Exception {
		appDiscount("8.5");
		vip(USER, 2, "金卡", "9.00");
		// The Discount-Type header turns both discounts on; the list shows the price to one
		// decimal while the detail keeps two, and the 9.00 rate also scales sku 12, 280 x 0.9 =
		// 252.
		mvc.perform(as(USER, get("/v2/goods").param("mode", "rcmd").header("Discount-Type", "1")))
				.andExpect(jsonPath("$.items[0].discount_price").value(84.2))   // 99 x 8.5 / 10 = 84.15
				.andExpect(jsonPath("$.items[0].discount_point").value(270));   // 300 x 0.9
		mvc.perform(as(USER, get("/v2/goods/detail/1").param("type", "1").header("Discount-Type", "1")))
				.andExpect(jsonPath("$.vip_name").value("金卡"))
				.andExpect(jsonPath("$.support_vip").value(true))
				.andExpect(jsonPath("$.discount_price").value(84.15))
				.andExpect(jsonPath("$.goods_prop_item_list[*].discount_point").value(list(270, 252)));
		// Without the header the same user sees full price and points.
		mvc.perform(as(USER, get("/v2/goods").param("mode", "rcmd")))
				.andExpect(jsonPath("$.items[0].discount_price").value(99.0))
				.andExpect(jsonPath("$.items[0].discount_point").value(300));
	}

	@Test
	public void v1ListKeepsTheUsersCity() throws Exception {
		// Only goods 2 and 1 are sold in 菏泽市, since goods 3 is limited to 北京市.
		mvc.perform(as(USER, get("/goods/list")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.list[*].goods_id").value(list(2, 1)))
				.andExpect(jsonPath("$.list[1].discount_price").value(99.0));
		mvc.perform(as(USER, post("/goods/list").param("goodsType", "1").contentType(MediaType.APPLICATION_JSON)
				.content("{\"content\":\"伞\"}")))
				.andExpect(jsonPath("$.list[*].goods_id").value(list(2)));
		// 0.5 points is below one point, so starting a help request is refused.
		user(USER, 0.5, 0, "菏泽市");
		mvc.perform(as(USER, post("/goods/list").param("help", "1").contentType(MediaType.APPLICATION_JSON).content("{}")))
				.andExpect(status().is4xxClientError())
				.andExpect(jsonPath("$.message").value("您的积分不足一积分，不能发起助力！"));
	}

	@Test
	public void detailWithSpecificationsEvaluationsAndConsultations() throws Exception {
		db.update("INSERT INTO evaluate (evaluate_id, user_id, goods_id, nick_name, star) VALUES (1, 3002, 1, '甲', '5'),"
				+ " (2, 3003, 1, '乙', '4'), (3, 3003, 2, '乙', '3')");
		db.update("INSERT INTO consult (consult_id, user_id, goods_id, content, nick_name) VALUES (1, 3002, 1, '保温多久', '甲')");
		// Detail groups specifications by name, counts only goods 1's evaluations and
		// consultations, and lists just the latest evaluation, id 2, while v1 lists both newest
		// first.
		mvc.perform(as(USER, get("/v2/goods/detail/1")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.goods_name").value("保温杯"))
				.andExpect(jsonPath("$.detail").value("<p>保温杯</p>"))
				.andExpect(jsonPath("$.real_price").value(99.0))
				.andExpect(jsonPath("$.real_points").value(300))
				.andExpect(jsonPath("$.sku_list[0].sku_name").value("颜色"))
				.andExpect(jsonPath("$.sku_list[0].sku_list[*].sku_name").value(list("红色", "蓝色")))
				.andExpect(jsonPath("$.evaluate_count").value(2))
				.andExpect(jsonPath("$.evaluate_list[*].evaluate_id").value(list(2)))
				.andExpect(jsonPath("$.consult_count").value(1))
				.andExpect(jsonPath("$.consult_list[0].content").value("保温多久"));
		mvc.perform(as(USER, get("/goods/detail/1")))
				.andExpect(jsonPath("$.evaluate_list[*].star").value(list("4", "5")))
				.andExpect(jsonPath("$.consult_list[*].consult_id").value(list(1)));
		// Off-shelf goods 4 and missing goods 99 give the same not-found message on both versions.
		for (String path : new String[] {"/v2/goods/detail/4", "/v2/goods/detail/99", "/goods/detail/99"}) {
			mvc.perform(as(USER, get(path)))
					.andExpect(status().is4xxClientError())
					.andExpect(jsonPath("$.message").value("商品不存在或已下架，请刷新重试"));
		}
	}

	@Test
	public void recommendedNewGoodsAndRule() throws Exception {
		// Of three rcmd rows only two count, goods 4 being off shelf, and rows come by sort
		// whatever is_today holds.
		db.update("INSERT INTO rcmd_goods (goods_id, is_today, sort) VALUES (2, 0, 1), (1, 1, 2), (4, 1, 3)");
		mvc.perform(as(USER, get("/goods/rcmd-goods-list").param("pageNo", "1").param("pageSize", "1")))
				.andExpect(jsonPath("$.total_count").value(2))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(2)))
				.andExpect(jsonPath("$.items[0].discount_price").value(39.5));
		// Newest mode also returns only goods 2 and 1.
		mvc.perform(as(USER, get("/v2/goods").param("mode", "newest")))
				.andExpect(jsonPath("$.total_count").value(2))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(2, 1)));
		// The fixed id is deleted first so the insert cannot collide with a row left by an earlier
		// run.
		db.update("DELETE FROM channel_rule WHERE id = 'goods-test'");
		db.update("INSERT INTO channel_rule (id, type, content) VALUES ('goods-test', 901, '积分商城规则')");
		mvc.perform(as(USER, get("/goods/rule").param("type", "901")))
				.andExpect(jsonPath("$.content").value("积分商城规则"));
	}

	@Test
	public void hotWordsAndIndexGoods() throws Exception {
		// Hot words come by ascending sort, and total counts all three.
		db.update("INSERT INTO hot_search (name, sort) VALUES ('雨伞', 2), ('保温杯', 1), ('茶叶', 3)");
		mvc.perform(as(USER, get("/goods/hotSearch").param("size", "2")))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.list[*].name").value(list("保温杯", "雨伞")));

		db.update("UPDATE goods SET recommand = 1 WHERE goods_id IN (2, 3)");
		// The all-city key is cleared and getIndexData is called directly, so the index lists are
		// rebuilt now that goods 1, 2 and 3 are recommended.
		RedisManager.remove("horien:allCityHorienIndexGoodsList");
		wac.getBean(AppService.class).getIndexData();
		mvc.perform(as(USER, get("/goods/goodsIndenx")))
				.andExpect(jsonPath("$.items[*].goods_id").value(list(1)))
				.andExpect(jsonPath("$.items[0].discount_price").value(99.0));
		// a city's list: its own goods, then the goods sold everywhere
		assertEquals(list(2L, 1L), JSON.parseArray(RedisManager.get("horien:index:goodsList:济南市"), GoodsListVo.class)
				.stream().map(GoodsListVo::getGoodsId).collect(Collectors.toList()));
	}

	@Test
	public void categories() throws Exception {
		db.update("INSERT INTO goods_type (goods_type_id, parent_id, type_name, sort) VALUES (1, 0, '家居', 2),"
				+ " (2, 0, '食品', 1), (11, 1, '杯具', 1), (12, 1, '雨具', 2), (21, 2, '茶', 1)");
		// The cached category tree is removed so the rows above are read.
		RedisManager.remove("horienIndexGoodsTypes");
		mvc.perform(as(USER, get("/goodsType/list").param("parentId", "1")))
				.andExpect(jsonPath("$.items[*].type_name").value(list("杯具", "雨具")));
		// Top types by ascending sort, 食品 (1) before 家居 (2), each with its children.
		mvc.perform(as(USER, get("/goodsType/sortList")))
				.andExpect(jsonPath("$[*].type_name").value(list("食品", "家居")))
				.andExpect(jsonPath("$[1].child_type_list[*].goods_type_id").value(list(11, 12)));
		mvc.perform(as(USER, get("/v2/categories")))
				.andExpect(jsonPath("$.items[*].goods_type_id").value(list(2, 1)))
				.andExpect(jsonPath("$.items[0].child_type_list[0].type_name").value("茶"));
	}

	@Test
	public void consultAGoods() throws Exception {
		mvc.perform(as(USER, post("/goods/consult/1").contentType(MediaType.APPLICATION_JSON)
				.content("{\"content\":\"能刻字吗\"}")))
				.andExpect(status().isOk());
		// The stored consultation takes the nick name 用户 plus the user id, is unanswered, and
		// raises consult_num of goods 1 to 1.
		assertEquals("能刻字吗|用户3001|0", db.queryForObject("SELECT CONCAT(content, '|', nick_name, '|', is_reply)"
				+ " FROM consult WHERE goods_id = 1 AND user_id = ?", String.class, USER));
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT consult_num FROM goods WHERE goods_id = 1", Integer.class));
		mvc.perform(as(USER, post("/goods/consult/1").contentType(MediaType.APPLICATION_JSON).content("{\"content\":\"\"}")))
				.andExpect(status().is4xxClientError())
				.andExpect(jsonPath("$.message").value("咨询内容不能为空"));
	}

	@Test
	public void evaluationAndConsultationPagesListsAndTotals() throws Exception {
		db.update("INSERT INTO evaluate (evaluate_id, user_id, goods_id, nick_name, star) VALUES (1, 3002, 1, '甲', '5'),"
				+ " (2, 3003, 1, '乙', '4'), (3, 3002, 1, '甲', '3'), (4, 3002, 2, '甲', '2')");
		db.update("INSERT INTO consult (consult_id, user_id, goods_id, content, nick_name, is_reply, reply) VALUES"
				+ " (1, 3002, 1, '保温多久', '甲', 1, '12小时'), (2, 3003, 1, '有粉色吗', '乙', 0, NULL)");
		mvc.perform(as(USER, get("/v2/goods/evaluate/page").param("goodsId", "1").param("page", "2").param("size", "2")));
		// Three evaluations of goods 1 come newest first, so page 2 of size 2 holds only id 1.
		mvc.perform(as(USER, get("/v2/goods/evaluate/page").param("goodsId", "1").param("page", "2").param("size", "2")))
				.andExpect(jsonPath("$.total_count").value(3))
				.andExpect(jsonPath("$.items[*].evaluate_id").value(list(1)));
		// lastId 3 continues past id 3 in newest-first order, so with size 1 the next is id 2,
		// star 4.
		mvc.perform(as(USER, get("/v2/goods/evaluates").param("goodsId", "1").param("lastId", "3").param("size", "1")))
				.andExpect(jsonPath("$.items[*].star").value(list("4")));
		// Counts evaluations by user 3002 across all goods: ids 1, 3 and 4.
		mvc.perform(as(USER, get("/v2/goods/evaluate/total").param("userId", "3002")))
				.andExpect(jsonPath("$.value").value(3));
		// Newest consultation first, so page 1 shows the unanswered one with a null reply.
		mvc.perform(as(USER, get("/v2/goods/consult/page").param("goodsId", "1").param("page", "1").param("size", "1")))
				.andExpect(jsonPath("$.total_count").value(2))
				.andExpect(jsonPath("$.items[0].content").value("有粉色吗"))
				.andExpect(jsonPath("$.items[0].reply", nullValue()));
		mvc.perform(as(USER, get("/v2/goods/consults").param("goodsId", "1")))
				.andExpect(jsonPath("$.items[*].reply").value(list(null, "12小时")));
		// Goods 2 has no consultations.
		mvc.perform(as(USER, get("/v2/goods/consult/total").param("goodsId", "2")))
				.andExpect(jsonPath("$.value").value(0));
	}
}
