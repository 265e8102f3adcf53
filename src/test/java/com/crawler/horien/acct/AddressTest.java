/*
 * Exercises the address book endpoints through MockMvc as users 1001 and 1002, checking JSON
 * answers and, where they cannot show it, the address table. add() posts a full address and
 * returns its id for later requests and SQL checks. The tests show that a new default clears the
 * user's earlier one and that another user can neither read nor delete an address.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.jayway.jsonpath.JsonPath;

import org.junit.Before;
import org.junit.Test;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.http.MediaType;

/**
 * A12: the address book of the signed-in user.
 */
public class AddressTest extends WebTestBase {

	@Before
	public void clean() {
		// Only the 1000-1999 user range these tests use is cleared, leaving other rows of the
		// shared database alone.
		db.update("DELETE FROM address WHERE user_id BETWEEN 1000 AND 1999");
		// Also empties the local cache, so values cached while earlier tests ran cannot answer
		// here.
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").clear();
	}

	/**
	 * Posts a complete address and returns its address_id; name serves as receive_name and as the
	 * start of the address text.
	 */
	private long add(long userId, String name, int isDefault) throws Exception {
		String answer = mvc.perform(as(userId, post("/address/add")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"receive_name\":\"" + name + "\",\"phone\":\"13800000011\",\"province\":\"北京市\",\"city\":\"市辖区\","
						+ "\"country\":\"朝阳区\",\"address\":\"" + name + "家\",\"is_default\":" + isDefault + "}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.receive_name", is(name)))
				.andReturn().getResponse().getContentAsString();
		// JsonPath may give an Integer or a Long, so the id is read through Number.
		return ((Number) JsonPath.read(answer, "$.address_id")).longValue();
	}

	@Test
	public void addListAndDefault() throws Exception {
		// With no address yet, the default lookup still answers, with code 0 and a message instead
		// of data.
		mvc.perform(as(1001, get("/address"))).andExpect(jsonPath("$.code", is(0))).andExpect(jsonPath("$.msg", is("未设置收货地址")));

		long first = add(1001, "张一", 1);
		long second = add(1001, "李二", 0);
		long third = add(1001, "王三", 1);
		add(1002, "别人", 1);
		// first was added as default, yet its is_default is now 0: adding third as default for the
		// same user cleared it.
		assertEquals(0, db.queryForObject("SELECT is_default FROM address WHERE address_id = ?", Integer.class, first).intValue());

		// The expected order is third, second, first; third is both the newest and the only
		// default, so either newest-first or default-first ordering gives it.
		mvc.perform(as(1001, get("/address/list"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.length()", is(3)))
				.andExpect(jsonPath("$[0].address_id", is((int) third))).andExpect(jsonPath("$[0].is_default", is(1)))
				.andExpect(jsonPath("$[1].address_id", is((int) second))).andExpect(jsonPath("$[2].address_id", is((int) first)));
		// Code 1 with data means a default exists; it is third, the last address added as default.
		mvc.perform(as(1001, get("/address"))).andExpect(jsonPath("$.code", is(1)))
				.andExpect(jsonPath("$.data.receive_name", is("王三")));

		// one address, to its owner only
		mvc.perform(as(1001, get("/address/" + second))).andExpect(jsonPath("$.address", is("李二家")));
		// Asking for another user's address answers 200 with an empty body rather than an error
		// status.
		mvc.perform(as(1002, get("/address/" + second))).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	public void updateMakesDefaultAndDeleteOnlyOwn() throws Exception {
		long first = add(1001, "张一", 1);
		long second = add(1001, "李二", 0);
		// The update sends only address_id, is_default and address; the checks after it show
		// receive_name kept and first no longer default.
		mvc.perform(as(1001, put("/address/update")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"address_id\":" + second + ",\"is_default\":1,\"address\":\"新地址\"}"))
				.andExpect(status().isOk());
		assertEquals(0, db.queryForObject("SELECT is_default FROM address WHERE address_id = ?", Integer.class, first).intValue());
		assertEquals(1, db.queryForObject("SELECT is_default FROM address WHERE address_id = ?", Integer.class, second).intValue());
		assertEquals("李二", db.queryForObject("SELECT receive_name FROM address WHERE address_id = ?", String.class, second));
		assertEquals("新地址", db.queryForObject("SELECT address FROM address WHERE address_id = ?", String.class, second));
		// the default address is read whole, not as the update left it
		mvc.perform(as(1001, get("/address"))).andExpect(jsonPath("$.data.receive_name", is("李二")))
				.andExpect(jsonPath("$.data.address", is("新地址")));

		// User 1002 deleting 1001's address also answers 200; only the row counts below show that
		// nothing was removed.
		mvc.perform(as(1002, delete("/address/delete/" + first))).andExpect(status().isOk());
		mvc.perform(as(1001, delete("/address/delete/" + second))).andExpect(status().isOk());
		assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM address WHERE user_id = 1001", Integer.class).intValue());
		assertEquals(first, db.queryForObject("SELECT address_id FROM address WHERE user_id = 1001", Long.class).longValue());
		// a deleted default address is no longer served
		mvc.perform(as(1001, get("/address"))).andExpect(jsonPath("$.code", is(0)));
	}

	@Test
	public void addressMistakes() throws Exception {
		// Each input mistake is answered with 400 and a message, and a request without a token
		// with 401.
		mvc.perform(as(1001, post("/address/add")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"phone\":\"13800000011\",\"address\":\"x\",\"is_default\":0}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("收件人不能为空")));
		mvc.perform(as(1001, put("/address/update")).contentType(MediaType.APPLICATION_JSON).content("{\"address\":\"x\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("缺少参数")));
		mvc.perform(get("/address/list")).andExpect(status().isUnauthorized());
	}
}
