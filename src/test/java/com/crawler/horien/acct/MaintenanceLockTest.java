/*
 * Checks that a SystemLock stored in Redis under "systemlock" answers requests with 503 only while
 * the present lies between its begin and end times, for anonymous and signed-in requests alike.
 * Each test writes the lock through lock(), and the @After hook deletes the key so that no later
 * test meets a lingering lock.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.vo.SystemLock;
import com.crawler.redis.utils.RedisManager;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * A23: while a systemlock in Redis covers the present, every request is answered 503 with its reason.
 */
public class MaintenanceLockTest extends WebTestBase {

	@After
	public void unlock() {
		RedisManager.remove("systemlock");
	}

	/**
	 * Both offsets are milliseconds added to the current time, so negative values put a bound in
	 * the past.
	 */
	private static void lock(long fromNow, long toNow) {
		SystemLock lock = new SystemLock();
		lock.setBeginTime(new Date(System.currentTimeMillis() + fromNow));
		lock.setEndTime(new Date(System.currentTimeMillis() + toNow));
		lock.setReason("系统维护中");
		// short-lived, so that a run cut short leaves no lock behind
		RedisManager.set("systemlock", lock, 10);
	}

	@Test
	public void lockAnswers503WhileItLasts() throws Exception {
		// A window from a minute ago to a minute ahead covers now, so the anonymous banner list
		// and user 1001's address list are both refused, and the lock's reason comes back as the
		// message.
		lock(-60000, 60000);
		mvc.perform(get("/banner/list")).andExpect(status().isServiceUnavailable())
				.andExpect(jsonPath("$.message", is("系统维护中")));
		mvc.perform(as(1001, get("/address/list"))).andExpect(status().isServiceUnavailable());

		// A window that ended a minute ago, and then one that starts in a minute, both leave now
		// uncovered, so the same request passes; with the key removed it passes as well.
		lock(-120000, -60000);
		mvc.perform(get("/banner/list")).andExpect(status().isOk());
		lock(60000, 120000);
		mvc.perform(get("/banner/list")).andExpect(status().isOk());
		RedisManager.remove("systemlock");
		mvc.perform(get("/banner/list")).andExpect(status().isOk());
	}
}
