/*
 * Checks scheduled upkeep in two ways. The first four tests call nothing: they insert rows and
 * poll for up to 30 seconds until the scheduler running beside the tests has changed them, so a
 * failure there may also mean the scheduler did not reach the rows in time. The last two call
 * WxRedpackageTask and ShopTaskJob directly and assert once the call returns.
 */
package com.crawler.horien.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * G2 community activity status and G8 pushes, live status, live red packets (left to the running scheduler, whose
 * periods are seconds), WeChat red packages and shop card expiry (called as the scheduler calls them).
 */
public class ScheduledUpkeepTaskTest extends TaskTestBase {

	private List<Integer> ints(String sql) {
		return db.queryForList(sql, Integer.class);
	}

	@Test
	public void communityActivitiesStartAndEndByTimeWithinTheSchedulersPeriod() throws Exception {
		db.update("DELETE FROM community_activity");
		// Already started, already ended, and not yet started; the scheduler should move the
		// statuses from 0, 1, 0 to 1, 2, 0.
		db.update("INSERT INTO community_activity (id, title, status, start_time, end_time) VALUES"
				+ " (1, '开始', 0, DATE_SUB(NOW(), INTERVAL 1 HOUR), DATE_ADD(NOW(), INTERVAL 1 DAY)),"
				+ " (2, '结束', 1, DATE_SUB(NOW(), INTERVAL 2 DAY), DATE_SUB(NOW(), INTERVAL 1 HOUR)),"
				+ " (3, '未到', 0, DATE_ADD(NOW(), INTERVAL 1 DAY), DATE_ADD(NOW(), INTERVAL 2 DAY))");
		assertTrue(waitFor(30, () -> ints("SELECT status FROM community_activity ORDER BY id").equals(Arrays.asList(1, 2, 0))));
	}

	@Test
	public void newMessagesArePushedAndMarked() throws Exception {
		db.update("DELETE FROM message");
		// Two new messages at 0 and one at 1; all three end at 1, and the one already at 1 keeps
		// it.
		db.update("INSERT INTO message (id, title, content, status) VALUES (1, '上新', '新品到店', 0), (2, '活动', '周末活动', 0),"
				+ " (3, '旧闻', '已推送', 1)");
		assertTrue(waitFor(30, () -> ints("SELECT status FROM message ORDER BY id").equals(Arrays.asList(1, 1, 1))));
	}

	@Test
	public void liveStatusIsTakenFromMudu() throws Exception {
		db.update("DELETE FROM live");
		// 9 matches none of the expected statuses, so the wait succeeds only after every row has
		// been written.
		db.update("INSERT INTO live (id, name, live_status) VALUES (1, '直播一', 9), (2, '直播二', 9), (3, '直播三', 9)");
		// the stand-in's lives: 1 live, 2 not started, 3 ended
		assertTrue(waitFor(30, () -> ints("SELECT live_status FROM live ORDER BY id").equals(Arrays.asList(1, 0, 2))));
	}

	@Test
	public void liveRedPacketActivitiesOpenAndCloseByTime() throws Exception {
		db.update("DELETE FROM red_packet_active");
		// The same three time windows as the community activities, with the same expected change
		// from 0, 1, 0 to 1, 2, 0.
		db.update("INSERT INTO red_packet_active (id, room_id, status, start_time, end_time) VALUES"
				+ " (1, 1, 0, DATE_SUB(NOW(), INTERVAL 1 HOUR), DATE_ADD(NOW(), INTERVAL 1 HOUR)),"
				+ " (2, 1, 1, DATE_SUB(NOW(), INTERVAL 2 HOUR), DATE_SUB(NOW(), INTERVAL 1 HOUR)),"
				+ " (3, 1, 0, DATE_ADD(NOW(), INTERVAL 1 HOUR), DATE_ADD(NOW(), INTERVAL 2 HOUR))");
		assertTrue(waitFor(30, () -> ints("SELECT status FROM red_packet_active ORDER BY id").equals(Arrays.asList(1, 2, 0))));
	}

	@Test
	public void sentRedPackagesAreQueriedAndFailedOnesMarked() {
		db.update("DELETE FROM wx_redpackage");
		db.update("DELETE FROM shop_lottery_record");
		db.update("INSERT INTO shop_lottery_record (id, prize_type, status) VALUES (1, 'redpackage', 0)");
		// RP1 has status 1 and is queried; RP2 has status 0 and is left alone.
		db.update("INSERT INTO wx_redpackage (id, target_type, target_id, mch_id, app_id, amount, status) VALUES"
				+ " ('RP1', 'shop_lottery', '1', 'mch', 'wx-consumer', 1.00, 1), ('RP2', 'shop_lottery', '2', 'mch', 'wx-consumer',"
				+ " 1.00, 0)");
		bean(WxRedpackageTask.class).checkRedpackage();
		// the stand-in of WeChat Pay answers every query FAILED: the sent package is marked failed, the record stays
		assertEquals(Arrays.asList(-1, 0), ints("SELECT status FROM wx_redpackage ORDER BY id"));
		assertEquals(Integer.valueOf(0), integer("SELECT status FROM shop_lottery_record WHERE id = 1"));
	}

	@Test
	public void expiredCardsAndAssignmentsAreMarked() {
		db.update("DELETE FROM card");
		db.update("DELETE FROM shop_activity_assignment");
		// Only cards still at status 0 expire: C1 goes to 2, C2 is not due, and C3 keeps its 1
		// even though its end time has passed.
		db.update("INSERT INTO card (id, code, status, end_time) VALUES (1, 'C1', 0, DATE_SUB(NOW(), INTERVAL 1 DAY)),"
				+ " (2, 'C2', 0, DATE_ADD(NOW(), INTERVAL 1 DAY)), (3, 'C3', 1, DATE_SUB(NOW(), INTERVAL 1 DAY))");
		db.update("INSERT INTO shop_activity_assignment (id, status, expired_time) VALUES"
				+ " (1, 0, DATE_SUB(NOW(), INTERVAL 1 DAY)), (2, 0, DATE_ADD(NOW(), INTERVAL 1 DAY))");
		bean(ShopTaskJob.class).checkExpired();
		assertEquals(Arrays.asList(2, 0, 1), ints("SELECT status FROM card ORDER BY id"));
		// The expired assignment goes to -1 and the future one stays 0.
		assertEquals(Arrays.asList(-1, 0), ints("SELECT status FROM shop_activity_assignment ORDER BY id"));
	}
}
