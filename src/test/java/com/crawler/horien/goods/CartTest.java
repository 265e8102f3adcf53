/*
 * Drives the shopping cart endpoints, both the v2 routes and the older /shopcart ones, and the
 * orders placed from cart rows. Each test starts from one user with points, coins and a default
 * Shandong address, four goods whose specification strings give the price, points, stock and limit
 * the sums below use, a postage rule and a coin scale. Tests add rows through the API, read their
 * ids back with cartId, then check refusals, totals, postage, stock and the stored order rows.
 */
package com.crawler.horien.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.redis.utils.RedisManager;
import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * B5 cart (v2 /carts and the deprecated /shopcart), B6 an order placed from the cart.
 */
public class CartTest extends GoodsTestBase {

	private static final long USER = 3101;

	@Before
	public void setUp() {
		// 1000 points and 50 coins, as settleAndPostage reads them back, and the city 菏泽市, which
		// goods 2 lists and goods 3 does not.
		user(USER, 1000, 50, "菏泽市");
		appDiscount(null);
		// Specifications read as name;price;points;stock;limit: sku 11 sells at 99.00 for 300
		// points with 10 in stock and a limit of 2, while sku 51 has a stock of 1.
		goods(1, "保温杯", null, "颜色:红色;99.00;300;10;2", "颜色:蓝色;89.00;280;5;2");
		goods(2, "雨伞", "菏泽市,济南市", "颜色:黑色;39.50;100;20;5");
		goods(3, "茶叶", "北京市", "规格:250g;120.00;500;8;1");
		goods(5, "台灯", null, "颜色:白色;60.00;200;1;5");
		db.update("DELETE FROM address WHERE user_id = ?", USER);
		db.update("INSERT INTO address (address_id, user_id, receive_name, phone, province, province_code, city, city_code,"
				+ " country, country_code, address, is_default) VALUES (3101, ?, '张三', '13900003101', '山东省', '370000',"
				+ " '菏泽市', '371700', '牡丹区', '371702', '中华路1号', 1)", USER);
		// The address row is rewritten directly, so its cached copy under this key is evicted;
		// otherwise an address from an earlier test could be returned.
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").evict("user.adddress." + USER);
		// orders above 150 go free to Shandong, others pay 10
		db.update("INSERT INTO express_rule (address, indent_money, is_full) VALUES ('370000,110000', 0, 10), ('370000', 150, 0)");
		// A single scale row of 10 coins per yuan, so coin_scale reads 0.1; its Redis copy is
		// removed so the new row is read.
		db.update("DELETE FROM coin_scale");
		db.update("INSERT INTO coin_scale (id, money, coin) VALUES (1, 1, 10)");
		RedisManager.remove("horien:sys:config:coinscale");
	}

	private ResultActions add(long goodsId, long skuId, Integer num, int buyType) throws Exception {
		// A null num leaves the field out of the body, which the service treats as 1, as
		// addListAndCount shows.
		return mvc.perform(as(USER, post("/v2/carts").contentType(MediaType.APPLICATION_JSON).content("{\"goods_id\":"
				+ goodsId + ",\"sku_id\":" + skuId + (num == null ? "" : ",\"num\":" + num) + ",\"buy_type\":" + buyType + "}")));
	}

	private long cartId(long skuId) {
		// Only the row with is_buy_now 0 for the sku; queryForObject needs exactly one match.
		return db.queryForObject("SELECT shopcart_id FROM shopcart WHERE user_id = ? AND goods_prop_item_id = ?"
				+ " AND is_buy_now = 0", Long.class, USER, skuId);
	}

	private ResultActions order(String path, String body) throws Exception {
		return mvc.perform(as(USER, post(path).contentType(MediaType.APPLICATION_JSON).content(body)));
	}

	@Test
	public void addListAndCount() throws Exception {
		add(1, 11, null, 0).andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.msg").value("添加成功"));
		mvc.perform(as(USER, get("/v2/carts/total"))).andExpect(jsonPath("$.data").value(1));
		// Adding the same sku again merges into the existing row and returns its id: 1 by default
		// plus 1 gives 2.
		add(1, 11, 1, 0).andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.value").value((int) cartId(11)));
		add(2, 21, 3, 0).andExpect(jsonPath("$.code").value(1));
		// buy_type 1 neither merges into the cart row nor shows in the list or totals.
		add(2, 21, 1, 1).andExpect(jsonPath("$.code").value(1));
		// Newest row first, so sku 21 precedes 11 even though 11 was updated last; with no app
		// discount, discount prices equal the specification prices.
		mvc.perform(as(USER, get("/v2/carts")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$[*].goods_prop_item_id").value(list(21, 11)))
				.andExpect(jsonPath("$[*].num").value(list(3, 2)))
				.andExpect(jsonPath("$[1].prop_item_json").value("颜色:红色"))
				.andExpect(jsonPath("$[*].discount_price").value(list(39.5, 99.0)))
				.andExpect(jsonPath("$[*].discount_point").value(list(100, 300)));
		mvc.perform(as(USER, get("/v2/carts/total"))).andExpect(jsonPath("$.data").value(2));
		mvc.perform(as(USER, get("/shopcart/buyNum"))).andExpect(jsonPath("$.data").value(2));
	}

	@Test
	public void addRefusesWhatTheSpecificationCannotGive() throws Exception {
		add(1, 11, 2, 0).andExpect(jsonPath("$.code").value(1));
		// Business refusals answer code 0 with msg: 2 already in the cart plus 1 passes the limit
		// of 2, and 2 of sku 51 passes its stock of 1.
		add(1, 11, 1, 0).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("添加的购物车数量大于限购数"));
		add(5, 51, 2, 0).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("添加的购物车数量大于库存数"));
		// The limit also holds for buy-now adds: 3 of sku 12 against its limit of 2.
		add(1, 12, 3, 1).andExpect(jsonPath("$.msg").value("添加的购物车数量大于限购数"));
		// A zero quantity fails validation instead, giving a 4xx status and a message field.
		add(1, 12, 0, 0).andExpect(status().is4xxClientError()).andExpect(jsonPath("$.message").value("商品数量必须大于0"));
		// Leaving out both num and buy_type is refused, unlike leaving out num alone.
		mvc.perform(as(USER, post("/v2/carts").contentType(MediaType.APPLICATION_JSON).content("{\"goods_id\":1,\"sku_id\":12}")))
				.andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("请检查参数"));
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(1) FROM shopcart WHERE user_id = ?", Integer.class, USER));
	}

	@Test
	public void changeNumberDeleteAndAddAgain() throws Exception {
		add(1, 11, 1, 0);
		add(2, 21, 1, 0);
		long a = cartId(11), b = cartId(21);
		String url = "/v2/carts/num";
		// 4 of sku 21 is within its limit of 5; 3 of sku 11 passes its limit of 2 and 0 is
		// refused, so the numbers stay at 1 and 4.
		mvc.perform(as(USER, put(url).contentType(MediaType.APPLICATION_JSON).content("{\"id\":" + b + ",\"num\":4}")))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(as(USER, put(url).contentType(MediaType.APPLICATION_JSON).content("{\"id\":" + a + ",\"num\":3}")))
				.andExpect(jsonPath("$.msg").value("添加的购物车数量大于限购数"));
		mvc.perform(as(USER, put(url).contentType(MediaType.APPLICATION_JSON).content("{\"id\":" + a + ",\"num\":0}")))
				.andExpect(jsonPath("$.msg").value("购买数量必须大于0"));
		assertEquals("1,4", db.queryForObject("SELECT GROUP_CONCAT(num ORDER BY shopcart_id) FROM shopcart WHERE user_id = ?",
				String.class, USER));

		mvc.perform(as(USER, delete("/v2/carts").param("ids", a + "," + b))).andExpect(status().isOk());
		mvc.perform(as(USER, get("/v2/carts"))).andExpect(jsonPath("$.length()").value(0));
		mvc.perform(as(USER, get("/v2/carts/total"))).andExpect(jsonPath("$.data").value(0));
		// Re-adding a deleted sku revives its old row with the same id b and the new quantity 2,
		// rather than adding to the old 4.
		add(2, 21, 2, 0).andExpect(jsonPath("$.value").value((int) b));
		mvc.perform(as(USER, get("/v2/carts"))).andExpect(jsonPath("$[*].num").value(list(2)));
	}

	@Test
	public void deprecatedCart() throws Exception {
		// The older add takes goods and sku from the path and defaults num to 1.
		mvc.perform(as(USER, post("/shopcart/goods/1/11").contentType(MediaType.APPLICATION_JSON).content("{\"buy_type\":0}")))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(as(USER, post("/shopcart/goods/2/21").contentType(MediaType.APPLICATION_JSON)
				.content("{\"num\":2,\"buy_type\":0}"))).andExpect(jsonPath("$.code").value(1));
		long a = cartId(11), b = cartId(21);
		mvc.perform(as(USER, put("/shopcart/" + b).contentType(MediaType.APPLICATION_JSON).content("{\"num\":5}")))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(as(USER, get("/shopcart/list")))
				.andExpect(jsonPath("$[*].num").value(list(5, 1)))
				.andExpect(jsonPath("$[*].goods_name").value(list("雨伞", "保温杯")));
		mvc.perform(as(USER, get("/shopcart/buyNum"))).andExpect(jsonPath("$.data").value(2));
		// Each older delete route removes one row from the count and list, and both rows end
		// flagged is_del = 1 rather than gone.
		mvc.perform(as(USER, delete("/shopcart/goods/" + a))).andExpect(status().isOk());
		mvc.perform(as(USER, get("/shopcart/buyNum"))).andExpect(jsonPath("$.data").value(1));
		mvc.perform(as(USER, delete("/shopcart/goodsall/" + b))).andExpect(status().isOk());
		mvc.perform(as(USER, get("/shopcart/list"))).andExpect(jsonPath("$.length()").value(0));
		assertEquals(Integer.valueOf(2), db.queryForObject("SELECT COUNT(1) FROM shopcart WHERE user_id = ? AND is_del = 1",
				Integer.class, USER));
	}

	@Test
	public void settleAndPostage() throws Exception {
		add(2, 21, 3, 0);
		add(1, 11, 2, 0);
		long a = cartId(11), b = cartId(21);
		// Settling sku 21 alone: 3 x 39.50 = 118.5 and 3 x 100 = 300 points, which is under 150,
		// so postage is 10; 50 coins at 0.1 are worth 5, and all 50 may be spent.
		mvc.perform(as(USER, get("/v2/carts/settle").param("ids", String.valueOf(b))))
				.andExpect(jsonPath("$.address.receive_name").value("张三"))
				.andExpect(jsonPath("$.user_points").value(1000))
				.andExpect(jsonPath("$.user_coins").value(50))
				.andExpect(jsonPath("$.coin_scale").value(0.1))
				.andExpect(jsonPath("$.excharge_money").value(5))
				.andExpect(jsonPath("$.max_exchange_coin").value(50))
				.andExpect(jsonPath("$.postage").value(10))
				.andExpect(jsonPath("$.total_money").value(118.5))
				.andExpect(jsonPath("$.total_points").value(300));
		String both = a + "," + b;
		// Both rows total 2 x 99 + 118.5 = 316.5, above 150, so postage drops to 0.
		mvc.perform(as(USER, post("/v2/carts/postage").contentType(MediaType.APPLICATION_JSON)
				.content("{\"shopcart_ids\":\"" + both + "\",\"address_id\":\"3101\"}")))
				.andExpect(jsonPath("$.data").value(0));
		mvc.perform(as(USER, post("/shopcart/expressPrice").contentType(MediaType.APPLICATION_JSON)
				.content("{\"shopcart_ids\":\"" + b + "\",\"address_id\":\"3101\"}")))
				.andExpect(jsonPath("$.price").value(10));
		// address_id is required, and an unknown id is refused by message.
		mvc.perform(as(USER, post("/v2/carts/postage").contentType(MediaType.APPLICATION_JSON)
				.content("{\"shopcart_ids\":\"" + b + "\"}")))
				.andExpect(status().is4xxClientError()).andExpect(jsonPath("$.message").value("缺少参数"));
		mvc.perform(as(USER, post("/v2/carts/postage").contentType(MediaType.APPLICATION_JSON)
				.content("{\"shopcart_ids\":\"" + b + "\",\"address_id\":\"99999\"}")))
				.andExpect(jsonPath("$.message").value("收货地址不存在"));
		// Setting the quantity to 6 directly in the database gets past the add checks, but postage
		// still checks the limit of 5.
		db.update("UPDATE shopcart SET num = 6 WHERE shopcart_id = ?", b);
		mvc.perform(as(USER, post("/v2/carts/postage").contentType(MediaType.APPLICATION_JSON)
				.content("{\"shopcart_ids\":\"" + b + "\",\"address_id\":\"3101\"}")))
				.andExpect(jsonPath("$.message").value("购买的商品数量大于限购量"));
	}

	@Test
	public void orderFromTheCart() throws Exception {
		add(1, 11, 2, 0);
		add(2, 21, 3, 0);
		String ids = cartId(11) + "," + cartId(21);
		// 316.5 qualifies for free postage; points are 2 x 300 + 3 x 100 = 900; with no use_coin,
		// no coins are spent.
		String body = order("/v2/carts/order", "{\"shopcart_ids\":\"" + ids + "\",\"address_id\":\"3101\",\"record\":\"请尽快发货\"}")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total_money").value(316.5))
				.andExpect(jsonPath("$.express_money").value(0))
				.andExpect(jsonPath("$.pay_money").value(316.5))
				.andExpect(jsonPath("$.total_points").value(900))
				.andExpect(jsonPath("$.pay_points").value(900))
				.andExpect(jsonPath("$.pay_coin").value(0))
				.andReturn().getResponse().getContentAsString();
		String indentNum = JsonPath.read(body, "$.indent_num");
		assertTrue(indentNum.startsWith("hle"));
		Map<String, Object> indent = db.queryForMap("SELECT * FROM indent WHERE indent_num = ?", indentNum);
		// Address joins province, city, county and street, and goods names follow the newest-first
		// cart order.
		assertEquals("0|5|3101|张三|13900003101|山东省菏泽市牡丹区中华路1号|请尽快发货|雨伞,保温杯", indent.get("status") + "|"
				+ indent.get("act_type") + "|" + indent.get("buyer_id") + "|" + indent.get("receive_name") + "|"
				+ indent.get("receive_phone") + "|" + indent.get("address") + "|" + indent.get("buyer_remark") + "|"
				+ indent.get("goods_names"));
		// Order lines carry quantity times unit price and points: 2 x 99.00 = 198.00 and 3 x 39.50
		// = 118.50.
		assertEquals("保温杯:2:198.00:600.00:颜色:红色,雨伞:3:118.50:300.00:颜色:黑色", db.queryForObject(
				"SELECT GROUP_CONCAT(CONCAT_WS(':', goods_name, goods_num, money, points, goods_prop) ORDER BY goods_id)"
				+ " FROM indent_list WHERE indent_id = ?", String.class, indent.get("indent_id")));
		// Stock drops by the ordered quantity, sku 11 from 10 to 8 and sku 21 from 20 to 17, and
		// the goods rows show the same values.
		assertEquals("8,8,17,17", db.queryForObject("SELECT CONCAT_WS(',', (SELECT stock_num FROM goods WHERE goods_id = 1),"
				+ " (SELECT stock FROM goods_prop_item WHERE goods_prop_item_id = 11), (SELECT stock_num FROM goods WHERE"
				+ " goods_id = 2), (SELECT stock FROM goods_prop_item WHERE goods_prop_item_id = 21))", String.class));
		// Ordered rows leave the cart altogether, so a second order of the same ids finds nothing
		// to settle.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(1) FROM shopcart WHERE user_id = ?", Integer.class, USER));
		order("/v2/carts/order", "{\"shopcart_ids\":\"" + ids + "\",\"address_id\":\"3101\"}")
				.andExpect(jsonPath("$.message").value("购物车没有可结算的商品"));
	}

	@Test
	public void orderWithCoinsAndPostage() throws Exception {
		add(2, 21, 2, 0);
		order("/shopcart/account", "{\"shopcart_ids\":\"" + cartId(21) + "\",\"address_id\":\"3101\",\"use_coin\":\"1\"}")
				.andExpect(jsonPath("$.express_money").value(10))
				.andExpect(jsonPath("$.total_money").value(79.0))
				.andExpect(jsonPath("$.pay_money").value(84.0))   // 79 + 10 postage - 50 coins x 0.1
				.andExpect(jsonPath("$.pay_coin").value(50));
		// three coins to the yuan: 50 coins take 16.67 off
		db.update("UPDATE coin_scale SET coin = 3");
		// The cached scale is dropped so 3 coins per yuan takes effect, and the cart row is added
		// again because the first order used it up.
		RedisManager.remove("horien:sys:config:coinscale");
		add(2, 21, 2, 0);
		order("/shopcart/account", "{\"shopcart_ids\":\"" + cartId(21) + "\",\"address_id\":\"3101\",\"use_coin\":\"1\"}")
				.andExpect(jsonPath("$.pay_money").value(72.33))
				.andExpect(jsonPath("$.pay_coin").value(50));
	}

	@Test
	public void orderRefusals() throws Exception {
		add(3, 31, 1, 0);
		add(1, 11, 2, 0);
		// An empty id list is a validation error; the later cases are refusals by message.
		order("/v2/carts/order", "{\"shopcart_ids\":\"\",\"address_id\":\"3101\"}")
				.andExpect(status().is4xxClientError()).andExpect(jsonPath("$.message").value("缺少参数"));
		// Goods 3 lists only 北京市, which is neither the user's nor the address's city.
		order("/v2/carts/order", "{\"shopcart_ids\":\"" + cartId(31) + "\",\"address_id\":\"3101\"}")
				.andExpect(jsonPath("$.message").value("茶叶在当前地区不能购买！"));
		// Stock lowered below the cart quantity of 2 is caught at order time.
		db.update("UPDATE goods_prop_item SET stock = 1 WHERE goods_prop_item_id = 11");
		order("/v2/carts/order", "{\"shopcart_ids\":\"" + cartId(11) + "\",\"address_id\":\"3101\"}")
				.andExpect(jsonPath("$.message").value("保温杯的购买数大于库存数，请修改购买数量!"));
		db.update("UPDATE goods_prop_item SET stock = 10 WHERE goods_prop_item_id = 11");
		// Resets the user to 100 points, short of the 2 x 300 = 600 that sku 11 needs when paying
		// by points.
		user(USER, 100, 0, "菏泽市");
		order("/v2/carts/order", "{\"shopcart_ids\":\"" + cartId(11) + "\",\"address_id\":\"3101\",\"use_points\":\"1\"}")
				.andExpect(jsonPath("$.message").value("可支付积分不足"));
		// No refusal left an order row.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(1) FROM indent WHERE buyer_id = ?", Integer.class, USER));
	}
}
