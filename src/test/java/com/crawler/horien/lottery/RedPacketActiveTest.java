/*
 * Tests the live-room red packet endpoints and the status task, using MockMvc requests made as a
 * chosen user against the database and Redis. Each test seeds activities with active() and tiers
 * of reward set 3 with reward(). It then enters an activity through detailactive and opens packets
 * one by one with click(). Every test that clicks enters first, because entering is what lays out
 * the user's packets. Pool, entry and per-user reward keys in Redis are cleared along with the
 * tables, so values from another run cannot change the amounts checked.
 */
package com.crawler.horien.lottery;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.task.RedPacketActiveTask;
import com.crawler.redis.utils.RedisManager;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * C9 live-room red packets: activities of a room, entering one (the user's packets are laid out from the reward
 * set), opening packets and the user's total.
 */
public class RedPacketActiveTest extends LotteryTestBase {

	/**
	 * Two users with separate per-user keys and records; OTHER shows that one user's entry and
	 * total do not carry over to another.
	 */
	private static final long USER = 5101;
	private static final long OTHER = 5102;

	@Before
	public void setUp() {
		// Rows are wiped before every test because the assertions count records and compare ids by
		// position.
		db.update("DELETE FROM red_packet_active");
		db.update("DELETE FROM red_packet_reward");
		db.update("DELETE FROM red_packet_record");
		user(USER, "13900005101", 100, "北京市", "市辖区");
		user(OTHER, "13900005102", 100, "北京市", "市辖区");
		// The per-user reward keys live in Redis, not in the wiped tables, so they are removed
		// separately.
		RedisManager.remove(USER + "reward");
		RedisManager.remove(OTHER + "reward");
	}

	/** An activity of room 7 (start/end in minutes from now) with the reward set 3; its Redis state cleared. */
	private int active(int room, int status, int startMin, int endMin, String limit, String limitUser, int total) {
		// Start and end are offsets in minutes from the database clock, so -10 and 30 make an
		// activity that began ten minutes ago and runs for another thirty; the limits go in as
		// BigDecimal to keep exact decimals.
		db.update("INSERT INTO red_packet_active (room_id, status, start_time, end_time, limit_reward, limit_reward_user,"
				+ " total, reward_id) VALUES (?, ?, DATE_ADD(NOW(), INTERVAL ? MINUTE), DATE_ADD(NOW(), INTERVAL ? MINUTE),"
				+ " ?, ?, ?, 3)", room, status, startMin, endMin, new BigDecimal(limit), new BigDecimal(limitUser), total);
		// MAX(id) is the row just inserted, as long as nothing else writes the table meanwhile.
		int id = db.queryForObject("SELECT MAX(id) FROM red_packet_active", Integer.class);
		// Clears the pool and both users' entry keys under this id, so Redis values from an
		// earlier run with the same id cannot change the results.
		RedisManager.remove("total" + id);
		RedisManager.remove(USER + "active" + id);
		RedisManager.remove(OTHER + "active" + id);
		return id;
	}

	/**
	 * Adds a tier to reward set 3, the set every activity here uses; as the tests read it, a
	 * nonzero threshold pins that amount to that packet number, and a threshold 0 tier with
	 * probability 100 fills the other packets.
	 */
	private void reward(int threshold, String reward, float probability) {
		db.update("INSERT INTO red_packet_reward (reward_id, threshold, reward, probability) VALUES (3, ?, ?, ?)",
				threshold, new BigDecimal(reward), probability);
	}

	/**
	 * Opens the user's next packet; the room is always 7.
	 */
	private ResultActions click(long user, int activeId) throws Exception {
		return mvc.perform(as(user, get("/redpacketactive/clickredpacket").param("activeId", "" + activeId)
				.param("roomId", "7")));
	}

	@Test
	public void activeListOfTheRoomNotYetOver() throws Exception {
		// The ended (status 2) activity and the room 8 activity exist only to be left out of the
		// list.
		active(7, 2, -60, -30, "100", "5", 3);
		int running = active(7, 1, -10, 30, "100", "5", 3);
		int coming = active(7, 0, 30, 60, "100", "5", 3);
		active(8, 1, -10, 30, "100", "5", 3);
		mvc.perform(as(USER, get("/redpacketactive/activelist").param("roomId", "7")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.list[*].id", is(Arrays.asList(running, coming))))
				.andExpect(jsonPath("$.list[0].status").value(1))
				.andExpect(jsonPath("$.list[0].limit_reward").value(100.0));
	}

	@Test
	public void enterOpenAndTotal() throws Exception {
		// packets 1 and 3 are fixed; the others come from the 100% reward of 0.10
		reward(1, "1.00", 0);
		reward(3, "0.50", 0);
		reward(0, "0.10", 100);
		int id = active(7, 1, -10, 30, "100", "5", 4);
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + id)))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.active.id").value(id))
				.andExpect(jsonPath("$.active.total").value(4));
		// Four packets: numbers 1 and 3 take the fixed tiers, and numbers 2 and 4 take the 0.10
		// tier.
		click(USER, id).andExpect(jsonPath("$.reward").value(1.00));
		click(USER, id).andExpect(jsonPath("$.reward").value(0.10));
		click(USER, id).andExpect(jsonPath("$.reward").value(0.50));
		click(USER, id).andExpect(jsonPath("$.reward").value(0.10));
		// A fifth click goes past total 4, pays 0 and writes no record, so the count stays 4.
		click(USER, id).andExpect(jsonPath("$.reward").value(0));
		assertEquals(Integer.valueOf(4), db.queryForObject(
				"SELECT COUNT(*) FROM red_packet_record WHERE user_id = ? AND active_id = ? AND room_id = 7",
				Integer.class, USER, id));
		mvc.perform(as(USER, get("/redpacketactive/totalreward").param("activeId", "" + id)))
				.andExpect(jsonPath("$.totalReward").value(1.70));
		// The pool falls from 100 by 1.00 + 0.10 + 0.50 + 0.10 = 1.70, and Redis holds the result
		// as the string 98.30.
		assertEquals("98.30", RedisManager.get("total" + id));
		// OTHER never entered, so its total is 0.
		mvc.perform(as(OTHER, get("/redpacketactive/totalreward").param("activeId", "" + id)))
				.andExpect(jsonPath("$.totalReward").value(0));
	}

	@Test
	public void userLimitCancelsThePacketThatCrossesIt() throws Exception {
		reward(1, "1.00", 0);
		reward(2, "2.00", 0);
		reward(0, "0.10", 100);
		int id = active(7, 1, -10, 30, "100", "2.50", 4);
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + id)))
				.andExpect(status().isOk());
		// 1.00 + 2.00 passes 2.50: the second packet is cancelled, and every later one is empty
		click(USER, id).andExpect(jsonPath("$.reward").value(1.00));
		click(USER, id).andExpect(jsonPath("$.reward").value(0));
		click(USER, id).andExpect(jsonPath("$.reward").value(0));
		click(USER, id).andExpect(jsonPath("$.reward").value(0));
		// Only the first packet paid anything, so the user's records sum to 1.00, under the 2.50
		// limit.
		assertEquals(new BigDecimal("1.00"), db.queryForObject(
				"SELECT SUM(reward) FROM red_packet_record WHERE user_id = ?", BigDecimal.class, USER));
	}

	@Test
	public void poolLimitsTheLastPacketAndAnEmptyPoolClosesTheActivity() throws Exception {
		reward(0, "1.00", 100);
		// A pool of 1.50 against 1.00 packets: the first packet pays 1.00 and the second only the
		// remaining 0.50.
		int id = active(7, 1, -10, 30, "1.50", "10", 3);
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + id)));
		click(USER, id).andExpect(jsonPath("$.reward").value(1.00));
		click(USER, id).andExpect(jsonPath("$.reward").value(0.50));
		// With the pool at 0, a new entry is refused and the activity is moved to status 2.
		mvc.perform(as(OTHER, get("/redpacketactive/detailactive").param("activeId", "" + id)))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("红包已被抢完"));
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT status FROM red_packet_active WHERE id = ?", Integer.class, id));
		// the refused entry leaves the pool empty
		click(USER, id).andExpect(jsonPath("$.reward").value(0));
		// The emptied pool reads back as the string 0.
		assertEquals("0", RedisManager.get("total" + id));
	}

	@Test
	public void enteringIsRefusedBeforeAfterAndTwice() throws Exception {
		reward(0, "0.10", 100);
		int coming = active(7, 0, 30, 60, "100", "5", 3);
		int over = active(7, 2, -60, -30, "100", "5", 3);
		int running = active(7, 1, -10, 30, "100", "5", 3);
		// Status and times agree in each row here: the coming activity is refused as not started,
		// the over one as ended, and the running one admits USER just once.
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + coming)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("活动还未开始"));
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + over)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("活动已经结束"));
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + running)))
				.andExpect(status().isOk());
		mvc.perform(as(USER, get("/redpacketactive/detailactive").param("activeId", "" + running)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("你已经参与过该活动"));
	}

	@Test
	public void taskMovesStatusByTime() throws Exception {
		int coming = active(7, 0, 30, 60, "100", "5", 3);
		int started = active(7, 0, -10, 30, "100", "5", 3);
		int ended = active(7, 1, -60, -1, "100", "5", 3);
		// Releases the sync task's Redis lock first, since a lock key left behind could keep this
		// run from doing its work.
		RedisManager.unlock("horien:task:lock:redpacket:sync");
		wac.getBean(RedPacketActiveTask.class).awakeSync();
		// Expected per row: a start still ahead keeps 0, a passed start with the end ahead moves 0
		// to 1, and a passed end moves 1 to 2.
		assertEquals(Arrays.asList(0, 1, 2), db.queryForList(
				"SELECT status FROM red_packet_active WHERE id IN (?, ?, ?) ORDER BY id", Integer.class, coming, started,
				ended));
	}
}
