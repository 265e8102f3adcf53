/*
 * Checks what start-up leaves running. First it looks up live threads by name through
 * Thread.getAllStackTraces, then it feeds them work. The event test attaches a temporary log4j
 * appender to the listener's logger, publishes a message with a unique id on its channel, and
 * waits for the line that the listener logs. The draw test seeds prizes and their Redis caches and
 * pushes two LuckyDto draws onto the queue. It then waits for the order rows, prize counts, points
 * records and the CCS balance to change.
 */
package com.crawler.horien.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.CachePrefix;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.listener.EventPubSubListener;
import com.crawler.horien.util.LotteryUtils;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.DateUtils;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * What the start-up starts: G6 the HORIEN_EVENT listener (and the HORIEN_CONSUME one, see VipTaskTest) subscribed by
 * RedisSubscribeInitializer, G7 the lottery sync started by LotterySyncInitializer that writes the draws queued in
 * Redis ("luckyUser") to the database through LotteryUtils.awakeSync.
 */
public class StartupListenersTest extends TaskTestBase {

	/**
	 * True only when a live thread has exactly this name; threads that have finished do not count.
	 */
	private boolean running(String threadName) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName) && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void publishedEventsReachTheEventListener() throws Exception {
		assertTrue(running("redis-sub-HORIEN_EVENT"));
		assertTrue(running("redis-sub-HORIEN_CONSUME"));
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// The appender is attached only to the listener's logger and is detached in finally, so
		// later tests do not keep writing into this StringWriter.
		Logger.getLogger(EventPubSubListener.class).addAppender(appender);
		try {
			// The nanoTime id makes the message unique, so a line logged by an earlier run cannot
			// satisfy the wait.
			String event = "{\"event\":\"order.paid\",\"id\":" + System.nanoTime() + "}";
			RedisManager.publish(EventPubSubListener.CHANNEL_NAME, event);
			assertTrue(waitFor(5, () -> log.toString().contains(Constant.APP_NODE_ID + "收到新消息:" + event)));
		} finally {
			Logger.getLogger(EventPubSubListener.class).removeAppender(appender);
		}
	}

	@Test
	public void queuedDrawsAreWrittenToTheDatabaseAndTheirPointsQueuedForCcs() throws Exception {
		assertTrue(running("lottery-sync-init"));
		user(8001, "13800000011", 99, 0);
		db.update("DELETE FROM luckdraw_order WHERE user_id BETWEEN 8000 AND 8999");
		db.update("DELETE FROM indent WHERE buyer_id = '8001'");
		db.update("DELETE FROM prize WHERE prize_id IN (8001, 8002)");
		// Prize 8001 is a winning prize (is_luck 1) with 5 left, and 8002 is not a win.
		db.update("INSERT INTO prize (prize_id, luckdraw_activity_id, prize_name, image, is_luck, total_count, remain_count)"
				+ " VALUES (8001, 8001, '保温杯', 'http://img/p1.png', 1, 5, 5), (8002, 8001, '谢谢参与', NULL, 0, 5, 5)");
		RedisManager.set(CachePrefix.LUCKY_ACTIVITY + 8001, "{\"luckdrawActivityId\":8001,\"costScore\":1}");
		// The prize list is cached from the rows, aliased so that the JSON carries camel-case
		// keys.
		RedisManager.set(CachePrefix.PRIZE_LIST + 8001, JSON.toJSONString(db.queryForList(
				"SELECT prize_id AS prizeId, prize_name AS prizeName, image, is_luck AS isLuck FROM prize WHERE prize_id"
						+ " IN (8001, 8002)")));
		String stamp = String.valueOf(System.currentTimeMillis());
		double before = CcsUtil.get("13800000011").getVaildWinning();
		try {
			// One draw per prize; each costs 1 point, going from 100 to 99, and the stamp keeps
			// the order numbers unique across runs.
			for (long prizeId : new long[] {8001, 8002}) {
				LuckyDto draw = new LuckyDto();
				draw.setLuckdrawActivityId(8001);
				draw.setUserId(8001L);
				draw.setLoginName("13800000011");
				draw.setNickName("用户8001");
				draw.setPrizeId(prizeId);
				draw.setTimeStamp(DateUtils.getLongDate());
				draw.setOrderNum("jfcj" + prizeId + "-" + stamp);
				draw.setBeforePoints(new BigDecimal(100));
				draw.setAfterPoints(new BigDecimal(99));
				RedisManager.rpush("luckyUser", JSON.toJSONString(draw));
			}
			LotteryUtils.awakeSync(); // as a draw does; the initializer's thread wakes it too within 30 s
			// The wait allows 40 seconds, longer than the 30 seconds after which the initializer's
			// thread would wake the sync anyway.
			assertTrue(waitFor(40, () -> integer("SELECT COUNT(*) FROM luckdraw_order WHERE user_id = 8001") == 2));
			Map<String, Object> won = db.queryForMap("SELECT o.result, o.state, i.status, i.act_type, i.pay_points"
					+ " FROM luckdraw_order o JOIN indent i ON i.indent_num = o.order_number WHERE o.prize_id = 8001");
			assertEquals(1, ((Number) won.get("result")).intValue());
			assertEquals(1, ((Number) won.get("status")).intValue()); // a won prize is an order to send
			assertEquals(8, ((Number) won.get("act_type")).intValue());
			// Only the won prize loses one, so 5 becomes 4.
			assertEquals(Integer.valueOf(4), integer("SELECT remain_count FROM prize WHERE prize_id = 8001"));
			assertEquals(Integer.valueOf(2), integer("SELECT COUNT(*) FROM points_record WHERE user_id = 8001"
					+ " AND reason = '积分抽奖'"));
			// each draw's point goes to CCS through the CCS queue
			assertTrue(waitFor(30, () -> CcsUtil.get("13800000011").getVaildWinning() <= before - 2));
		} finally {
			// The two Redis caches are removed even when an assertion fails, since nothing else
			// resets them.
			RedisManager.remove(CachePrefix.LUCKY_ACTIVITY + 8001);
			RedisManager.remove(CachePrefix.PRIZE_LIST + 8001);
		}
	}
}
