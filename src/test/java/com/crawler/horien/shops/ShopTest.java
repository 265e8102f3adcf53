/*
 * Checks the shop listing, nearby search and clerk home endpoints. The set-up converts one GCJ-02
 * point to BD-09 and places three Xiamen shops at that point and at 0.009 and 0.04 degrees of
 * latitude north of it, with a fourth shop in Beijing, so each expected distance follows from the
 * offsets alone.
 */
package com.crawler.horien.shops;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.utils.CoordsUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * E2 shops: the app sends GCJ-02 coordinates, the controller turns them to BD-09, the shops' own system; the
 * shops are put at known distances north of the converted point.
 */
public class ShopTest extends ShopsTestBase {

	/**
	 * Member id of the clerk who owns shop 7011.
	 */
	private static final long CLERK = 7001;
	private static final double LAT = 24.48;
	private static final double LNG = 118.09;

	@Before
	public void setUp() {
		clean("shop", "shop_activity", "coin_record");
		// gcj2bd is given latitude then longitude; element 0 is used as latitude and element 1 as
		// longitude, and shop() takes longitude first.
		double[] bd = CoordsUtils.gcj2bd(LAT, LNG);
		shop(7011, CLERK, null, null, "厦门中山路店", "福建省", "厦门市", "思明区", bd[1], bd[0]);
		// 0.009 degrees of latitude is about 0.009 × 111,195 m ≈ 1001 m, and 0.04 degrees about
		// 4448 m, the distances expected below.
		shop(7012, null, null, null, "厦门二店", "福建省", "厦门市", "思明区", bd[1], bd[0] + 0.009);
		shop(7013, null, null, null, "厦门湖里店", "福建省", "厦门市", "湖里区", bd[1], bd[0] + 0.04);
		shop(7014, null, null, null, "北京朝阳店", "北京", "北京市", "朝阳区", 116.4, 39.9);
	}

	@Test
	public void cityListIsNearestFirstAndFilteredByKeyword() throws Exception {
		// The list is for the city only, so the Beijing shop is left out; it is sorted nearest
		// first with distances in whole metres.
		mvc.perform(get("/v2/shops").param("city", "厦门市").param("longitude", String.valueOf(LNG))
				.param("latitude", String.valueOf(LAT)))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList(7011, 7012, 7013))))
				.andExpect(jsonPath("$[*].distance", equalTo(Arrays.asList(0, 1001, 4448))))
				.andExpect(jsonPath("$[1].name").value("厦门二店"))
				.andExpect(jsonPath("$[1].address").value("厦门二店路1号"));
		// City and keyword are sent percent-encoded and still narrow the list to shop 7012.
		mvc.perform(get("/v2/shops").param("city", "%E5%8E%A6%E9%97%A8%E5%B8%82").param("keyword", "%E4%BA%8C%E5%BA%97")
				.param("longitude", String.valueOf(LNG)).param("latitude", String.valueOf(LAT)))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList(7012))));
	}

	@Test
	public void nearbyKeepsShopsWithinTheRadius() throws Exception {
		// With no radius, all three Xiamen shops, the farthest 4448 m away, are returned.
		mvc.perform(get("/v2/shops/nearby").param("longitude", String.valueOf(LNG)).param("latitude", String.valueOf(LAT)))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList(7011, 7012, 7013))));
		// A 2000 m radius keeps 7011 at 0 m and 7012 at 1001 m and drops 7013.
		mvc.perform(get("/v2/shops/nearby").param("longitude", String.valueOf(LNG)).param("latitude", String.valueOf(LAT))
				.param("radius", "2000"))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList(7011, 7012))))
				.andExpect(jsonPath("$[1].distance").value(1001));
	}

	@Test
	public void homeShowsTheClerksShopItsOpenActivitiesAndShopCoins() throws Exception {
		// Only open activities of the clerk's shop are listed, 7023 ahead of 7021, so 7022 (status
		// 0) and 7024 (shop 7012) drop out.
		db.update("INSERT INTO shop_activity (id, shop_id, template_id, cover, status) VALUES"
				+ " (7021, 7011, 1, 'a.png', 1), (7022, 7011, 1, 'b.png', 0), (7023, 7011, 2, 'c.png', 1), (7024, 7012, 1, 'd.png', 1)");
		// reward_coins sums coin rule 5 only, 10 + 20 = 30, leaving out the 99 of rule 1.
		db.update("INSERT INTO coin_record (user_id, coin, coin_rule_id, remark, create_time) VALUES"
				+ " (7001, 10, 5, '分享奖励', NOW()), (7001, 20, 5, '核销奖励', NOW()), (7001, 99, 1, '签到', NOW())");
		mvc.perform(as(CLERK, get("/v2/shops/home")))
				.andExpect(jsonPath("$.id").value(7011))
				.andExpect(jsonPath("$.name").value("厦门中山路店"))
				.andExpect(jsonPath("$.activities[*].id", equalTo(Arrays.asList(7023, 7021))))
				.andExpect(jsonPath("$.reward_coins").value(30));
		// Member 7002 owns no shop and gets an empty body with status 200.
		mvc.perform(as(7002, get("/v2/shops/home"))).andExpect(status().isOk()).andExpect(content().string(""));
	}
}
