package com.crawler.horien;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.config.AppConfig;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcSimulator;

import java.util.Date;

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

	/** A signed-up member in Shandong with the given phone, points, coins and city, in the table and the cache */
	protected CacheUser member(long userId, String phone, double points, int coin, String city) {
		db.update("DELETE FROM `user` WHERE user_id = ?", userId);
		db.update("INSERT INTO `user` (user_id, login_name, phone, nick_name, portrait, province, city, points, coin,"
				+ " openid, weapp_openid, is_sign_agreement) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)", userId, phone,
				phone, "用户" + userId, "http://img/u" + userId + ".png", "山东省", city, points, coin, "oid-" + userId,
				"woid-" + userId);
		CacheUser user = new CacheUser();
		user.setUserId(userId);
		user.setLoginName(phone);
		user.setPhone(phone);
		user.setNickName("用户" + userId);
		user.setPortrait("http://img/u" + userId + ".png");
		user.setProvince("山东省");
		user.setCity(city);
		user.setPoints(points);
		user.setWinning(points);
		user.setTotalWinning(points);
		user.setConvertWinning(0D);
		user.setCoin(coin);
		user.setVipId(0);
		user.setIsSignAgreement(true);
		user.setSyncTime(new Date());
		cache(user);
		return user;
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
