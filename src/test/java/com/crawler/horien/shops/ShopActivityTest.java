/*
 * Tests the shop activity endpoints. Opening an activity from a sharer's link starts an assignment
 * and pays the share reward. Other tests page and list a shop's activities by status, draw the
 * share poster, and read assignments as the consumer or the sharer. setUp inserts shop 7011, one
 * card template and four activities, of which only 7021 pays coins. 7021's cover and playbill are
 * solid-colour PNGs written by image, so poster pixels can be checked by colour. After each call,
 * assignments and coin_record rows are read straight from the database.
 */
package com.crawler.horien.shops;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.crawler.horien.consume.ConsumerWeappConfig;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * E3 shop activities: activity 7021 of shop 7011 pays 10 coins for a share, 5 for a receive, 3 for a consume
 * to the sharer (member 7002); consumer 7101 opens it from the sharer's link.
 */
public class ShopActivityTest extends ShopsTestBase {

	private static final long CLERK = 7001;
	private static final long SHARER = 7002;
	private static final long CONSUMER = 7101;

	@Before
	public void setUp() throws Exception {
		clean("shop", "shop_activity", "shop_activity_assignment", "shop_card_template", "card", "coin_record");
		user(CLERK, "13900007001", null);
		// The sharer's avatar is a green 100x100 image, which is the colour the poster test looks
		// for.
		user(SHARER, "13900007002", image("avatar", 100, 100, Color.GREEN));
		consumer(CONSUMER, "13900007101", "o-consumer-7101");
		shop(7011, CLERK, null, null, "厦门中山路店", "福建省", "厦门市", "思明区", 118.1, 24.5);
		db.update("INSERT INTO shop_card_template (id, card_name, card_date_type, card_fixed_term, receive_limit)"
				+ " VALUES (7031, '满100减20', 'DATE_TYPE_FIX_TERM', 7, 1)");
		// 7021 is open, pays rewards and uses the generated images. 7022 has status 0, and 7023
		// has no card and no rewards. 7024 belongs to shop 7012, so filters on shop 7011 must
		// leave it out.
		db.update("INSERT INTO shop_activity (id, shop_id, template_id, card_template_id, card_status, card_receive_limit,"
				+ " share_reward_coin, received_reward_coin, consumed_reward_coin, checker_reward_coin, cover, playbill,"
				+ " status, end_time) VALUES"
				+ " (7021, 7011, 1, 7031, 1, 1, 10, 5, 3, 2, ?, ?, 1, DATE_ADD(NOW(), INTERVAL 30 DAY)),"
				+ " (7022, 7011, 2, 7031, 1, 1, 0, 0, 0, 0, 'b.png', 'b.png', 0, NULL),"
				+ " (7023, 7011, 3, NULL, 0, 1, 0, 0, 0, 0, 'c.png', 'c.png', 1, NULL),"
				+ " (7024, 7012, 4, NULL, 0, 1, 0, 0, 0, 0, 'd.png', 'd.png', 1, NULL)",
				image("cover", 300, 200, Color.RED), image("playbill", 400, 700, Color.BLUE));
	}

	/** a one-colour PNG, as a file URL the poster reads */
	private static String image(String name, int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		// The image is written to a fixed path under /tmp and overwritten on each run. The
		// returned file URI is what is stored as cover or playbill.
		File file = new File("/tmp/shops-test-" + name + ".png");
		ImageIO.write(image, "png", file);
		return file.toURI().toString();
	}

	@Test
	public void openingASharedActivityRewardsTheSharerOnce() throws Exception {
		// Opening with sharerUserId starts an assignment at step 1 with the share reward of 10.
		// The reward shows both in the sharer's coin_record and in the user's coin column.
		mvc.perform(as(CONSUMER, get("/v2/shop/activities/7021").param("sharerUserId", String.valueOf(SHARER))))
				.andExpect(jsonPath("$.id").value(7021))
				.andExpect(jsonPath("$.share_reward_coin").value(10))
				.andExpect(jsonPath("$.card_received").value(false));
		Map<String, Object> assignment = db.queryForMap("SELECT * FROM shop_activity_assignment");
		assertEquals(CONSUMER, ((Number) assignment.get("consumer_id")).longValue());
		assertEquals(SHARER, ((Number) assignment.get("sharer_user_id")).longValue());
		assertEquals(1, assignment.get("step"));
		assertEquals(10, assignment.get("coin"));
		assertEquals(0, assignment.get("status"));
		assertEquals(Integer.valueOf(10), db.queryForObject(
				"SELECT SUM(coin) FROM coin_record WHERE user_id = ? AND coin_rule_id = 5", Integer.class, SHARER));
		assertEquals(Integer.valueOf(10), db.queryForObject("SELECT coin FROM `user` WHERE user_id = ?", Integer.class, SHARER));

		// the same share again pays nothing; once the card is received the activity says so
		db.update("INSERT INTO card (consumer_id, shop_id, activity_id, card_template_id, code, status) VALUES"
				+ " (?, 7011, 7021, 7031, '000000007101', 0)", CONSUMER);
		mvc.perform(as(CONSUMER, get("/v2/shop/activities/7021").param("sharerUserId", String.valueOf(SHARER))))
				.andExpect(jsonPath("$.card_received").value(true));
		// There is still one coin record and one assignment, so the repeated share paid nothing.
		assertEquals(1, count("SELECT COUNT(*) FROM coin_record"));
		assertEquals(1, count("SELECT COUNT(*) FROM shop_activity_assignment"));
	}

	@Test
	public void aVisitorKnownOnlyByOpenidStartsAnAssignment() throws Exception {
		// There is no signed-in consumer, only a code, so the assignment keeps consumer_id null
		// and stores the code's openid instead.
		mvc.perform(get("/v2/shop/activities/7021").param("code", "v7102").param("sharerUserId", String.valueOf(SHARER)))
				.andExpect(jsonPath("$.id").value(7021));
		Map<String, Object> assignment = db.queryForMap("SELECT * FROM shop_activity_assignment");
		assertNull(assignment.get("consumer_id"));
		assertEquals(WeappUtil.getSessionByCode(ConsumerWeappConfig.WEAPP_APP_ID, ConsumerWeappConfig.WEAPP_APP_SECRET,
				"v7102").getOpenid(), assignment.get("open_id"));
		assertEquals(10, assignment.get("coin"));
		// an activity without rewards, or an unknown one, starts nothing
		mvc.perform(as(CONSUMER, get("/v2/shop/activities/7023").param("sharerUserId", String.valueOf(SHARER))))
				.andExpect(jsonPath("$.id").value(7023));
		mvc.perform(as(CONSUMER, get("/v2/shop/activities/7999").param("sharerUserId", String.valueOf(SHARER))))
				.andExpect(content().string(""));
		// Neither 7023, which has no rewards, nor the unknown 7999, which answers with an empty
		// body, added an assignment.
		assertEquals(1, count("SELECT COUNT(*) FROM shop_activity_assignment"));
	}

	@Test
	public void pageAndListOfAShopsActivitiesByStatus() throws Exception {
		// Shop 7011 has two open activities, 7021 and 7023; 7024 is another shop's. With size 1,
		// page 1 holds 7023 and page 2 holds 7021.
		mvc.perform(get("/v2/shop/activities").param("shopId", "7011").param("status", "1").param("size", "1"))
				.andExpect(jsonPath("$.total_count").value(2))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7023))));
		mvc.perform(get("/v2/shop/activities").param("shopId", "7011").param("status", "1").param("size", "1")
				.param("page", "2"))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7021))));
		// The list form returns a plain array, and the only activity with status 0 is 7022.
		mvc.perform(get("/v2/shop/activities/list").param("shopId", "7011").param("status", "0"))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList(7022))));
	}

	@Test
	public void playbillDrawsCoverAvatarAndCodeOnThePoster() throws Exception {
		byte[] png = mvc.perform(as(SHARER, get("/v2/shop/activities/7021/playbill")))
				.andExpect(content().contentType("image/png"))
				.andReturn().getResponse().getContentAsByteArray();
		BufferedImage poster = ImageIO.read(new ByteArrayInputStream(png));
		// The poster takes the playbill's 400x700 size and its blue background.
		assertEquals(400, poster.getWidth());
		assertEquals(700, poster.getHeight());
		assertEquals(Color.BLUE.getRGB(), poster.getRGB(5, 5));
		// cover at the margin (8% of the width), avatar left and code right at the bottom
		assertEquals(Color.RED.getRGB(), poster.getRGB(40, 40));
		// An 8% margin of 400 is 32, so (40,40) lies inside the red cover. (60,618) falls in the
		// green avatar and (269,569) in the black of the code.
		assertEquals(Color.GREEN.getRGB(), poster.getRGB(60, 618));
		assertEquals(Color.BLACK.getRGB(), poster.getRGB(269, 569));
		// a consumer's poster carries no member's avatar
		png = mvc.perform(as(CONSUMER, get("/v2/shop/activities/7021/playbill").param("from", "consumer")))
				.andExpect(content().contentType("image/png")).andReturn().getResponse().getContentAsByteArray();
		// The point that was green on the sharer's poster shows the blue background here.
		assertEquals(Color.BLUE.getRGB(), ImageIO.read(new ByteArrayInputStream(png)).getRGB(60, 618));
	}

	@Test
	public void assignmentsOfTheConsumerOrOfTheSharer() throws Exception {
		// 7041 is open for CONSUMER through SHARER, 7042 is open for 7102 through SHARER, and 7043
		// is done for CONSUMER through 7003.
		db.update("INSERT INTO shop_activity_assignment (id, activity_id, template_id, shop_id, consumer_id, sharer_user_id,"
				+ " step, coin, status) VALUES (7041, 7021, 1, 7011, 7101, 7002, 1, 10, 0), (7042, 7021, 1, 7011, 7102, 7002, 2, 15, 0),"
				+ " (7043, 7021, 1, 7011, 7101, 7003, 3, 18, 1)");
		// CONSUMER's only assignment with status 0 is 7041, since 7043 has status 1.
		mvc.perform(as(CONSUMER, get("/v2/shop/activity/assignments").param("status", "0")))
				.andExpect(jsonPath("$.total_count").value(1))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7041))));
		// In sharer mode, SHARER sees both open assignments, with 7042 first.
		mvc.perform(as(SHARER, get("/v2/shop/activity/assignments/list").param("status", "0").param("mode", "sharer")
				.param("shopId", "7011")))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList(7042, 7041))))
				.andExpect(jsonPath("$[0].coin").value(15));
		mvc.perform(as(CONSUMER, get("/v2/shop/activity/assignments/7041"))).andExpect(jsonPath("$.step").value(1));
		mvc.perform(as(SHARER, get("/v2/shop/activity/assignments/7042"))).andExpect(jsonPath("$.coin").value(15));
		// CONSUMER reading 7042, which belongs to 7102, gets an empty body.
		mvc.perform(as(CONSUMER, get("/v2/shop/activity/assignments/7042"))).andExpect(content().string(""));
	}
}
