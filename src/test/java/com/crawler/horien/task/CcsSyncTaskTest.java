/*
 * Runs the CCS-facing jobs of TaskJob and LotteryTask against the real database and Redis, with
 * user rows and cached users seeded through the base class's user helper. Each test first removes
 * the Redis lock key named after the job, since the scheduler running beside the tests may hold
 * it, and then calls the job. The job's work can go on in other threads, so results are polled
 * with waitFor instead of being read at once. Conversion tests put entries on the CCS queues, read
 * the member's remaining winning from CCS before and after, and remove the failing entry from
 * every failure list in a finally block.
 */
package com.crawler.horien.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.SignAgreementCheckManager;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.common.ccs.CcsConsume;
import com.crawler.horien.common.ccs.CcsFailSyncUtils;
import com.crawler.horien.common.ccs.CcsSyncUtils;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.utils.DateUtils;
import com.crawler.redis.utils.RedisManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * G3 CCS sync: cached points and coins written to the database, sign agreements checked, synced and cleared, phone
 * changes taken from CCS, point conversions of the CCS queue (failures queued for retry) and their retry.
 */
public class CcsSyncTaskTest extends TaskTestBase {

	/**
	 * The member whose agreement check must mark the user signed, whose signed flag must survive
	 * the clearing job, and from whose CCS winning each good conversion deducts exactly 1.
	 */
	private static final String MEMBER = "13800000011"; // signed, 1200 earned
	/**
	 * A phone whose agreement check must leave the user unsigned, and whose signed flag the
	 * clearing job must reset in both the row and the cache.
	 */
	private static final String UNSIGNED = "13800000012";

	private TaskJob task;

	@Before
	public void setUp() {
		task = bean(TaskJob.class);
	}

	/**
	 * Reads the user columns the assertions need; queryForMap throws if no row has the id, so a
	 * missing row fails the test instead of returning null.
	 */
	private Map<String, Object> row(long userId) {
		return db.queryForMap("SELECT login_name, phone, points, coin, is_sign_agreement, del FROM user WHERE user_id = ?",
				userId);
	}

	/**
	 * Boolean.TRUE.equals lets a null column read as unsigned instead of throwing when it is
	 * unboxed.
	 */
	private boolean signed(long userId) {
		return Boolean.TRUE.equals(db.queryForObject("SELECT is_sign_agreement FROM user WHERE user_id = ?", Boolean.class,
				userId));
	}

	@Test
	public void cachedPointsAndCoinsAreWrittenToTheDatabase() throws Exception {
		CacheUser user = user(8001, "13900008001", 0, 0);
		// user() inserted the row with 0 points and 0 coin, so 321 and 7 can only reach the
		// database through the sync.
		user.setPoints(321D);
		user.setCoin(7);
		// the drain stops at an id whose cached user is gone (left by other runs), so the queue starts empty
		RedisManager.remove(UserCacheManager.SYNC_QUEUE_KEY);
		UserCacheManager.save(user); // what a points change does: cache and sync queue
		RedisManager.unlock(Constant.APP_ID + ":task:point:sync");
		task.syncPoint();
		// Points are polled because the write may land after syncPoint returns; coin is then read
		// once, after the points show up.
		assertTrue(waitFor(10, () -> ((Number) row(8001).get("points")).intValue() == 321));
		assertEquals(7, ((Number) row(8001).get("coin")).intValue());
	}

	@Test
	public void usersWhoSignedInCcsAreCheckedQueuedAndWrittenSigned() throws Exception {
		user(8011, MEMBER, 0, 0);
		user(8012, UNSIGNED, 0, 0);
		// Both users are queued for the check, so the job must tell them apart by what CCS reports
		// rather than by whether they are on the queue.
		SignAgreementCheckManager.append(8011L, MEMBER);
		SignAgreementCheckManager.append(8012L, UNSIGNED);
		RedisManager.unlock(Constant.APP_ID + ":task:sign:agreement:check");
		RedisManager.unlock(Constant.APP_ID + ":task:sign:agreement:sync");
		task.checkSignAgreement();
		// The test waits until the check has put 8011 on the sign-agreement list, so
		// syncSignAgreement has the id to write when it runs.
		assertTrue(waitFor(10, () -> RedisManager.findList(UserCacheManager.SYNC_SIGN_AGREEMENT).contains("8011")));
		task.syncSignAgreement();
		assertTrue(waitFor(10, () -> signed(8011)));
		// 8012 still holds the 0 that user() inserted.
		assertFalse(signed(8012));
	}

	@Test
	public void signAgreementsCancelledInCcsAreCleared() throws Exception {
		user(8011, MEMBER, 0, 0);
		CacheUser cancelled = user(8012, UNSIGNED, 0, 0);
		cancelled.setIsSignAgreement(true);
		// The cached user is overwritten with the signed flag so that the test can check the
		// clearing job resets the cache as well as the row.
		RedisManager.set("user:8012", cancelled);
		// Both users start signed in the database, so the job has to tell them apart by what CCS
		// reports for each phone.
		db.update("UPDATE user SET is_sign_agreement = 1 WHERE user_id IN (8011, 8012)");
		String lock = Constant.APP_ID + ":task:sign:agreement:clear";
		RedisManager.unlock(lock);
		task.clearSignAgreement();
		assertTrue(waitFor(10, () -> !signed(8012)));
		// The lock key is polled separately, because the row can change before the job lets go of
		// the lock.
		assertTrue(waitFor(5, () -> RedisManager.get(lock) == null)); // released for the next day's run
		assertTrue(signed(8011));
		assertFalse(cachedUser(8012).getIsSignAgreement());
	}

	@Test
	public void phoneChangesInCcsRenameTheUserAndRetireTheOneHoldingTheNewNumber() {
		// the stand-in's change: 13800000019 => 13800000013 on 2024-03-01, after the last run stored here
		user(8019, "13800000019", 0, 0);
		user(8013, "13800000013", 0, 0);
		// The stored sync time marks where the window of changes asked from CCS begins; the change
		// this test expects falls after it.
		RedisManager.set("ccs.phone:change:synctime", String.valueOf(DateUtils.stringToDate("2024-01-01 00:00:00").getTime()));
		RedisManager.unlock(Constant.APP_ID + ":task:phone:change:sync:2018");
		task.syncPhoneChange();
		assertEquals("13800000013", row(8019).get("login_name"));
		assertEquals("13800000013", cachedUser(8019).getPhone());
		Map<String, Object> retired = row(8013);
		// The user who held the new number is renamed to that number plus four digits and marked
		// deleted, which frees the login name for 8019.
		assertTrue(((String) retired.get("login_name")).matches("13800000013\\d{4}"));
		assertEquals(Boolean.TRUE, retired.get("del"));
		// The job moves the stored sync time forward, here to within the last minute, so the next
		// run starts after this one.
		assertTrue(Long.parseLong(RedisManager.get("ccs.phone:change:synctime")) > System.currentTimeMillis() - 60000);
	}

	private double remaining(String phone) {
		// Asks CCS each time it is called, so the waits below see the live figure rather than a
		// cached one.
		return CcsUtil.get(phone).getVaildWinning();
	}

	private String consume(String phone, String orderNo) {
		// Each conversion is for 1; callers put the current milliseconds in the order number, so
		// entries from separate runs never match.
		return JSON.toJSONString(new CcsConsume(phone, 1, orderNo));
	}

	@Test
	public void queuedConversionsReachCcsAndFailuresAreQueuedForRetry() throws Exception {
		String stamp = String.valueOf(System.currentTimeMillis());
		String good = consume(MEMBER, "T8-OK-" + stamp);
		String bad = consume("13800000099", "T8-BAD-" + stamp); // no such CCS member
		double before = remaining(MEMBER);
		RedisManager.rpush(CcsSyncUtils.REDIS_SYNC_KEY, good);
		RedisManager.rpush(CcsSyncUtils.REDIS_SYNC_KEY, bad);
		RedisManager.unlock(Constant.APP_ID + ":task:lock:ccs:awakesync");
		bean(LotteryTask.class).awakeSync();
		try {
			// The test checks for exactly 1 less, so only the good entry may be deducted; a
			// deduction made by anything else in the meantime would fail the wait.
			assertTrue(waitFor(30, () -> remaining(MEMBER) == before - 1));
			// Either failure list is accepted for the entry with no CCS member.
			assertTrue(waitFor(10, () -> RedisManager.findList(CcsSyncUtils.REDIS_SYNC_FAIL_KEY).contains(bad)
					|| RedisManager.findList(CcsFailSyncUtils.REDIS_FAIL_KEY).contains(bad)));
		} finally {
			remove(bad);
		}
	}

	@Test
	public void failedConversionsAreRetriedAndThoseFailingAgainSetAside() throws Exception {
		String stamp = String.valueOf(System.currentTimeMillis());
		String good = consume(MEMBER, "T8-RE-" + stamp);
		String bad = consume("13800000099", "T8-REBAD-" + stamp);
		double before = remaining(MEMBER);
		// Both entries start on the retry queue, so the deduction of 1 can only come from reSync.
		RedisManager.rpush(CcsFailSyncUtils.REDIS_SYNC_FAIL_KEY, good);
		RedisManager.rpush(CcsFailSyncUtils.REDIS_SYNC_FAIL_KEY, bad);
		RedisManager.unlock(Constant.APP_ID + ":task:lock:ccs:resync");
		bean(LotteryTask.class).reSync();
		try {
			assertTrue(waitFor(20, () -> remaining(MEMBER) == before - 1));
			assertTrue(waitFor(10, () -> RedisManager.findList(CcsFailSyncUtils.REDIS_FAIL_KEY).contains(bad)));
			// A good entry retried with success is no longer left on the retry queue.
			assertFalse(RedisManager.findList(CcsFailSyncUtils.REDIS_SYNC_FAIL_KEY).contains(good));
		} finally {
			remove(bad);
		}
	}

	/**
	 * Removes every copy of the entry from the failure lists, since lrem with count 0 removes all
	 * matches; try-with-resources hands the Jedis connection back afterwards.
	 */
	private void remove(String entry) {
		try (redis.clients.jedis.Jedis jedis = RedisManager.getJedis()) {
			for (String key : new String[] {CcsSyncUtils.REDIS_SYNC_FAIL_KEY, CcsFailSyncUtils.REDIS_FAIL_KEY,
					"horien.ccs.convert.error"}) {
				jedis.lrem(key, 0, entry);
			}
		}
	}
}
