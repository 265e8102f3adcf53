/*
 * Covers a consumer's delivery addresses. An address is added as JSON and placed at the centre of
 * its city. The tests then list and read addresses, move the default, edit and delete. Changes to
 * addresses that are missing or belong to someone else must be refused. Bodies are built by
 * contact and wrapped by json, and requests are sent for CONSUMER or OTHER. Results are read back
 * from shop_consumer_contact, whose ids come from the database, so ids() gives them in insert
 * order.
 */
package com.crawler.horien.shops;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * E8 consumer contacts: addresses are placed by the Amap stand-in (the centre of the city named, 厦门市 at
 * 118.089425,24.479834).
 */
public class ConsumerContactTest extends ShopsTestBase {

	private static final long CONSUMER = 7101;
	private static final long OTHER = 7102;

	@Before
	public void setUp() {
		clean("shop_consumer_contact");
	}

	/**
	 * The phone, province and district are fixed, and default is always false in the body, so any
	 * address that ends up as default was made so by the service.
	 */
	private static String contact(String name, String city, String address) {
		return "{\"username\":\"" + name + "\",\"phone\":\"13900007101\",\"province\":\"福建省\",\"city\":\"" + city
				+ "\",\"district\":\"思明区\",\"address\":\"" + address + "\",\"default\":false}";
	}

	private MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
		return request.contentType(MediaType.APPLICATION_JSON).content(body);
	}

	/**
	 * Ordered by id, so index 0 is the first address added.
	 */
	private List<Long> ids() {
		return db.queryForList("SELECT id FROM shop_consumer_contact ORDER BY id", Long.class);
	}

	@Test
	public void addressesAreAddedPlacedAndTheFirstIsDefault() throws Exception {
		mvc.perform(as(CONSUMER, json(post("/v2/shop/consumer/contacts"), contact("张三", "厦门市", "中山路1号"))))
				.andExpect(status().isOk());
		mvc.perform(as(CONSUMER, json(post("/v2/shop/consumer/contacts"), contact("李四", "厦门市", "湖滨南路2号"))))
				.andExpect(status().isOk());
		List<Long> ids = ids();
		Map<String, Object> first = db.queryForMap("SELECT * FROM shop_consumer_contact WHERE id = ?", ids.get(0));
		// Coordinates are compared within 1e-6, the precision of the expected city centre.
		assertEquals(118.089425, (Double) first.get("longitude"), 1e-6);
		assertEquals(24.479834, (Double) first.get("latitude"), 1e-6);
		assertEquals(CONSUMER, ((Number) first.get("consumer_id")).longValue());

		// The first address comes back as default although both bodies sent false. full_address
		// joins province, city, district and address with no separators.
		mvc.perform(as(CONSUMER, get("/v2/shop/consumer/contacts")))
				.andExpect(jsonPath("$.items[*].username", equalTo(Arrays.asList("张三", "李四"))))
				.andExpect(jsonPath("$.items[*].default", equalTo(Arrays.asList(true, false))))
				.andExpect(jsonPath("$.items[0].full_address").value("福建省厦门市思明区中山路1号"));
		mvc.perform(as(CONSUMER, get("/v2/shop/consumer/contacts/default"))).andExpect(jsonPath("$.username").value("张三"));
		mvc.perform(as(CONSUMER, get("/v2/shop/consumer/contacts/" + ids.get(1)))).andExpect(jsonPath("$.username").value("李四"));
		// Another consumer reading this id gets an empty body, not an error.
		mvc.perform(as(OTHER, get("/v2/shop/consumer/contacts/" + ids.get(1)))).andExpect(content().string(""));

		// A city that cannot be placed fails with 400, and no row is stored, so the count stays at
		// 2.
		mvc.perform(as(CONSUMER, json(post("/v2/shop/consumer/contacts"), contact("王五", "火星市", "火星路3号").replace("福建省", "火星省"))))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("收货地址定位失败"));
		assertEquals(2, ids().size());
	}

	@Test
	public void defaultMovesAndFollowsADeletion() throws Exception {
		// Two addresses for CONSUMER with 7091 as default, plus one default address for OTHER.
		// This shows that changing one consumer's default leaves another consumer's default alone.
		db.update("INSERT INTO shop_consumer_contact (id, consumer_id, username, phone, province, city, district, address,"
				+ " is_default) VALUES (7091, ?, '张三', '13900007101', '福建省', '厦门市', '思明区', '中山路1号', 1),"
				+ " (7092, ?, '李四', '13900007101', '福建省', '厦门市', '思明区', '湖滨南路2号', 0),"
				+ " (7093, ?, '赵六', '13900007102', '福建省', '厦门市', '思明区', '鹭江道3号', 1)", CONSUMER, CONSUMER, OTHER);
		mvc.perform(as(CONSUMER, put("/v2/shop/consumer/contacts/7092/default"))).andExpect(status().isOk());
		// The rows, in id order, are 7091, 7092 and 7093. The default moved from 7091 to 7092, and
		// OTHER's 7093 kept its own.
		assertEquals(Arrays.asList(0, 1, 1),
				db.queryForList("SELECT is_default FROM shop_consumer_contact ORDER BY id", Integer.class));

		// The edit body sends no default flag, and 7091 stays non-default.
		mvc.perform(as(CONSUMER, json(put("/v2/shop/consumer/contacts"),
				"{\"id\":7091,\"username\":\"张三丰\",\"phone\":\"13900007109\",\"province\":\"福建省\",\"city\":\"厦门市\","
						+ "\"district\":\"湖里区\",\"address\":\"湖里大道4号\"}")))
				.andExpect(status().isOk());
		Map<String, Object> modified = db.queryForMap("SELECT * FROM shop_consumer_contact WHERE id = 7091");
		assertEquals("张三丰", modified.get("username"));
		assertEquals("湖里大道4号", modified.get("address"));
		assertEquals(false, modified.get("is_default"));

		// Deleting the default 7092 leaves 7091 as CONSUMER's only address, and the default lookup
		// then returns it.
		mvc.perform(as(CONSUMER, delete("/v2/shop/consumer/contacts/7092"))).andExpect(status().isOk());
		assertEquals(Arrays.asList(7091L, 7093L), ids());
		mvc.perform(as(CONSUMER, get("/v2/shop/consumer/contacts/default"))).andExpect(jsonPath("$.id").value(7091));
	}

	@Test
	public void onlyOwnExistingAddressesChange() throws Exception {
		db.update("INSERT INTO shop_consumer_contact (id, consumer_id, username, province, city, district, address,"
				+ " is_default) VALUES (7093, ?, '赵六', '福建省', '厦门市', '思明区', '鹭江道3号', 1)", OTHER);
		// The unknown id 7999 and OTHER's 7093 get different messages, for edit, set default and
		// delete alike. The final check on the address shows that none of these calls changed
		// anything.
		expectError(json(put("/v2/shop/consumer/contacts"), "{\"id\":7999,\"address\":\"x\"}"), "操作的收货地址不存在或已删除");
		expectError(json(put("/v2/shop/consumer/contacts"), "{\"id\":7093,\"address\":\"x\"}"), "只能修改自己的地址");
		expectError(put("/v2/shop/consumer/contacts/7093/default"), "只能修改自己的地址");
		expectError(delete("/v2/shop/consumer/contacts/7093"), "只能删除自己的地址");
		expectError(delete("/v2/shop/consumer/contacts/7999"), "操作的收货地址不存在或已删除");
		assertEquals("鹭江道3号", db.queryForObject("SELECT address FROM shop_consumer_contact", String.class));
	}

	private void expectError(MockHttpServletRequestBuilder request, String message) throws Exception {
		mvc.perform(as(CONSUMER, request)).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value(message));
	}
}
