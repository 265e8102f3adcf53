package com.crawler.horien;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.config.AppConfig;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcSimulator;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * The program as web.xml joins it: the root context (AppConfig), the DispatcherServlet context
 * (spring-mvc.xml) and the UTF-8 and springSecurityFilterChain filters, against the MariaDB, Redis and
 * outside stand-in that .ci/services starts.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
	@ContextConfiguration(classes = AppConfig.class),
	@ContextConfiguration(locations = "classpath:spring-mvc.xml")
})
public abstract class WebTestBase {

	@Autowired
	protected WebApplicationContext wac;

	@Autowired
	private DataSource dataSource;

	protected MockMvc mvc;

	protected JdbcTemplate db;

	@Before
	public void setUpMvc() {
		CharacterEncodingFilter encoding = new CharacterEncodingFilter("UTF-8", true);
		mvc = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(encoding, new DelegatingFilterProxy("springSecurityFilterChain", wac))
				.build();
		db = new JdbcTemplate(dataSource);
	}

	/** The request signed in as the user, with a token given out as login gives it. */
	protected MockHttpServletRequestBuilder as(long userId, MockHttpServletRequestBuilder request) {
		return request.header("Authorization", "Bearer " + UcSimulator.generate(userId, "MAC").getAccessToken());
	}

	/** Keeps the user in the user cache as the program does (Redis "user:<id>"), dropping the local copy */
	protected CacheUser cache(CacheUser user) {
		RedisManager.set("user:" + user.getUserId(), user);
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").evict("user:" + user.getUserId());
		return user;
	}

	protected CacheUser cachedUser(long userId) {
		return RedisManager.get("user:" + userId, CacheUser.class);
	}
}
