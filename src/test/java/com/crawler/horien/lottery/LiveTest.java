/*
 * Checks the live list, single live, check code and token endpoints against five live rows, and
 * the status task that copies each live's status from the live service. Lives 1-3 are those the
 * service knows (1 on air with 128 viewers, 2 not started, 3 over). Lives 4 and 5 are unknown to
 * it, so they show 0 viewers and keep whatever status they had.
 */
package com.crawler.horien.lottery;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.task.LiveStatusTask;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * C12 live broadcasts: lives 1-3 are those the Mudu stand-in knows (live.1 = live, 128 viewers; live.2 = not
 * started; live.3 = over, 56 viewers), and LiveStatusTask keeps their status as Mudu reports it.
 */
public class LiveTest extends LotteryTestBase {

	private static final long USER = 5001;

	@Before
	public void setUp() {
		db.update("DELETE FROM live");
		// live_status uses the service's values (1 on air, 0 not started, 2 over), status is the
		// list type, and a secret live has a check code.
		db.update("INSERT INTO live (id, name, start_time, live_status, status, secret, check_code) VALUES"
				+ " (1, '新品发布', '2024-05-01 10:00:00', 1, 0, 0, NULL),"
				+ " (2, '门店探访', '2024-05-02 10:00:00', 0, 0, 0, NULL),"
				+ " (3, '会员专场', '2024-05-03 10:00:00', 2, 0, 1, '8866'),"
				+ " (4, '会员新品', '2024-05-04 10:00:00', 1, 0, 1, '6688'),"
				+ " (5, '经销商大会', '2024-05-05 10:00:00', 1, 1, 0, NULL)");
	}

	@Test
	public void listShowsOpenLivesOfTheTypeWithTheirViewers() throws Exception {
		// By default only lives on air, of type 0 and not secret, are listed: just live 1, with
		// its 128 viewers.
		mvc.perform(as(USER, get("/live/getlist")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.list[*].id", is(Arrays.asList(1))))
				.andExpect(jsonPath("$.list[0].size").value(128));
		// showSecret adds the secret live 4, listed before live 1; live 3 is over and stays out.
		mvc.perform(as(USER, get("/live/getlist").param("showSecret", "true")))
				.andExpect(jsonPath("$.list[*].id", is(Arrays.asList(4, 1))))
				.andExpect(jsonPath("$.list[*].size", is(Arrays.asList(0, 128))));
		// Type 1 lists live 5, which the service doesn't know, so its size is 0.
		mvc.perform(as(USER, get("/live/getlist").param("status", "1")))
				.andExpect(jsonPath("$.list[*].id", is(Arrays.asList(5))))
				.andExpect(jsonPath("$.list[0].size").value(0));
	}

	@Test
	public void liveAndCheckCode() throws Exception {
		mvc.perform(as(USER, get("/live/getlive").param("id", "2")))
				.andExpect(jsonPath("$.live.id").value(2))
				.andExpect(jsonPath("$.live.live_status").value(0));
		mvc.perform(as(USER, get("/live/getcheckcode").param("id", "3")))
				.andExpect(jsonPath("$.check_code").value("8866"));
		// An unknown id still answers 200, without a check code.
		mvc.perform(as(USER, get("/live/getcheckcode").param("id", "99")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.check_code").doesNotExist());
		mvc.perform(as(USER, get("/live/gettoken")))
				.andExpect(jsonPath("$.ACCESS_TOKEN").value("YOUR_ACCESS_TOKEN"));
	}

	@Test
	public void statusTaskCopiesMuduStatus() throws Exception {
		// Every status is set to 9 first, so only lives the service reports are overwritten: 4 and
		// 5 keep 9.
		db.update("UPDATE live SET live_status = 9");
		// Releasing the task's lock key first lets awakeSync run now.
		com.crawler.redis.utils.RedisManager.unlock("horien:task:lock:live:sync");
		wac.getBean(LiveStatusTask.class).awakeSync();
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT live_status FROM live WHERE id = 1", Integer.class));
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT live_status FROM live WHERE id = 2", Integer.class));
		assertEquals(Integer.valueOf(2), db.queryForObject("SELECT live_status FROM live WHERE id = 3", Integer.class));
		assertEquals(Integer.valueOf(9), db.queryForObject("SELECT live_status FROM live WHERE id = 4", Integer.class));
		assertEquals(Integer.valueOf(9), db.queryForObject("SELECT live_status FROM live WHERE id = 5", Integer.class));
	}
}
