/*
 * Drives login end to end: GET /app/sms/{phone} has a code sent, deliveredCode() fetches that
 * message from the SMS service over HTTP, and POST /app/login exchanges phone and code for
 * access_token, mac_key and user_id. Later calls use the token on /user and /app/autoLogin, and
 * the user row is compared with what CcsUtil reports. clean() removes the three phones' users, the
 * 1000-1999 range and their SMS records before each test; cleanUsers() is also called from other
 * tests.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.StringUtils;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * A1, A2: SMS-code login through the CCS and SMS stand-ins, the token it gives, and the signed auto-login.
 */
public class LoginTest extends WebTestBase {

	static final String MEMBER = "13800000012";   // CCS: winning 500, converted 0, not signed
	static final String MEMBER_SIGNED = "13800000011"; // CCS: winning 1200, converted 200, signed
	/**
	 * A phone the code request rejects as not a CCS points user.
	 */
	static final String UNKNOWN = "13900000000";

	@Before
	public void clean() {
		cleanUsers(db, MEMBER, MEMBER_SIGNED, UNKNOWN);
		// Deleting the phones' SMS records resets both the daily count and which code was sent
		// last.
		db.update("DELETE FROM sms_record WHERE phone IN (?, ?, ?)", MEMBER, MEMBER_SIGNED, UNKNOWN);
	}

	/** Removes the area's users (ids 1000-1999 and the given phones) and their cached copies; new ids start at 1500. */
	static void cleanUsers(org.springframework.jdbc.core.JdbcTemplate db, String... phones) {
		for (String phone : phones) {
			// Redis copies are removed first, while the ids can still be found by login_name.
			for (Long id : db.queryForList("SELECT user_id FROM user WHERE login_name = ?", Long.class, phone)) {
				RedisManager.remove("user:" + id);
			}
			db.update("DELETE FROM user WHERE login_name = ?", phone);
		}
		// Also removes users inserted by id in that range, whatever their phone.
		db.update("DELETE FROM user WHERE user_id BETWEEN 1000 AND 1999");
		// Users the login creates thus receive ids inside the range this method removes.
		db.execute("ALTER TABLE user AUTO_INCREMENT = 1500");
	}

	/** The code the SMS stand-in last delivered to the phone. */
	static String deliveredCode(String phone) throws Exception {
		// Asks the SMS service for the last message to this mobile; a status other than 200 fails
		// the test.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:9521/sms/last?mobile=" + phone).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the body in 1 KB chunks until read returns -1 at the end.
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		// Takes the six digits after the code label in the UTF-8 text; with no match, assertTrue
		// fails the test.
		Matcher m = Pattern.compile("验证码是：(\\d{6})").matcher(new String(out.toByteArray(), StandardCharsets.UTF_8));
		assertTrue(m.find());
		return m.group(1);
	}

	private ResultActions login(String phone, String code) throws Exception {
		// A null code leaves the code field out, which the missing-code case needs.
		String body = "{\"login_name\":\"" + phone + "\"" + (code == null ? "" : ",\"code\":\"" + code + "\"") + "}";
		return mvc.perform(post("/app/login").contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	public void smsLoginRegistersMemberAndTokenSignsIn() throws Exception {
		mvc.perform(get("/app/sms/" + MEMBER)).andExpect(status().isOk()).andExpect(jsonPath("$.value", is(true)));
		String code = deliveredCode(MEMBER);
		// The code in the message must be the one stored in sms_record.
		assertEquals(code, db.queryForObject("SELECT code FROM sms_record WHERE phone = ?", String.class, MEMBER));

		String answer = login(MEMBER, code).andExpect(status().isOk())
				.andExpect(jsonPath("$.access_token").isNotEmpty())
				.andReturn().getResponse().getContentAsString();
		// user_id may come back as Integer or Long, so it is read as Number.
		Number userId = JsonPath.read(answer, "$.user_id");
		String token = JsonPath.read(answer, "$.access_token");

		Map<String, Object> row = db.queryForMap("SELECT * FROM user WHERE user_id = ?", userId.longValue());
		assertEquals(MEMBER, row.get("phone"));
		CcsUser ccs = CcsUtil.get(MEMBER);
		// The new row takes points from CCS's getVaildWinning and total_winning from getWinning,
		// and this unsigned CCS member gets is_sign_agreement false.
		assertEquals(ccs.getVaildWinning(), ((Number) row.get("points")).doubleValue(), 0);
		assertEquals(ccs.getWinning(), ((Number) row.get("total_winning")).doubleValue(), 0);
		assertEquals(false, row.get("is_sign_agreement"));

		// a signed-in call with the token login gave
		mvc.perform(get("/user").header("Authorization", "Bearer " + token)).andExpect(status().isOk())
				.andExpect(jsonPath("$.user_id", is(userId.intValue())))
				.andExpect(jsonPath("$.login_name", is(MEMBER)))
				.andExpect(jsonPath("$.nick_name", is(MEMBER)));
		// The same call without a token answers 401.
		mvc.perform(get("/user")).andExpect(status().isUnauthorized());
		// The cached user the login created is dropped so it does not outlive the test.
		RedisManager.remove("user:" + userId);
	}

	@Test
	public void secondLoginKeepsUserAndUpdatesLastLogin() throws Exception {
		// User 1001 exists before login with an old last_login_time, so the login must reuse it:
		// user_id 1001, still one row, and a newer time.
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name, last_login_time) VALUES (1001, ?, ?, 'old', '2020-01-01')",
				MEMBER_SIGNED, MEMBER_SIGNED);
		// the deprecated /appLogin pair does the same
		mvc.perform(get("/appLogin/sms/" + MEMBER_SIGNED)).andExpect(status().isOk());
		mvc.perform(post("/appLogin/login").contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + MEMBER_SIGNED + "\",\"code\":\"" + deliveredCode(MEMBER_SIGNED) + "\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.user_id", is(1001)));
		assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM user WHERE login_name = ?", Integer.class, MEMBER_SIGNED).intValue());
		assertTrue(db.queryForObject("SELECT last_login_time > '2021-01-01' FROM user WHERE user_id = 1001", Boolean.class));
	}

	@Test
	public void loginMistakesAreAnswered() throws Exception {
		// Three refusals, all 400 with a message: a phone CCS does not know, a login before any
		// code was sent, and a login without a code.
		mvc.perform(get("/app/sms/" + UNKNOWN)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("该手机号不是Ccs积分用户")));
		login(MEMBER, "123456").andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("还未发送验证码")));
		login(MEMBER, null).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("验证码不能为空")));

		mvc.perform(get("/app/sms/" + MEMBER)).andExpect(status().isOk());
		mvc.perform(get("/app/sms/" + MEMBER)).andExpect(status().isOk());
		String last = deliveredCode(MEMBER);
		// wrong is chosen never to equal the latest code: latest 111111 gives 222222, anything
		// else gives 111111.
		String wrong = last.equals("111111") ? "222222" : "111111";
		login(MEMBER, wrong).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("验证码有误")));
		// only the code sent last counts
		assertEquals(2, db.queryForObject("SELECT COUNT(*) FROM sms_record WHERE phone = ?", Integer.class, MEMBER).intValue());
		login(MEMBER, last).andExpect(status().isOk());
	}

	@Test
	public void smsDailyLimit() throws Exception {
		// Ten records sent today for one phone are enough to be refused; the other phone's single
		// record is two days old and does not stop it.
		for (int i = 0; i < 10; i++) {
			db.update("INSERT INTO sms_record (phone, code, create_time) VALUES (?, '123456', NOW())", MEMBER);
		}
		db.update("INSERT INTO sms_record (phone, code, create_time) VALUES (?, '123456', NOW() - INTERVAL 2 DAY)", MEMBER_SIGNED);
		mvc.perform(get("/app/sms/" + MEMBER)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("超过每日短信上限")));
		mvc.perform(get("/app/sms/" + MEMBER_SIGNED)).andExpect(status().isOk());
	}

	@Test
	public void autoLoginWithSignedMacKey() throws Exception {
		mvc.perform(get("/app/sms/" + MEMBER)).andExpect(status().isOk());
		String answer = login(MEMBER, deliveredCode(MEMBER)).andReturn().getResponse().getContentAsString();
		String token = JsonPath.read(answer, "$.access_token");
		String macKey = JsonPath.read(answer, "$.mac_key");
		Number userId = JsonPath.read(answer, "$.user_id");
		String time = String.valueOf(System.currentTimeMillis());
		// The secret is md5(md5(fixed prefix + MAC key + phone)) with the millisecond time
		// appended as plain text, and current_time carries the same time.
		String secret = StringUtils.md5(StringUtils.md5("CHANGE_ME_SALT" + macKey + MEMBER)) + time;

		// With the login token and a valid secret, autoLogin answers the same user and, as checked
		// below, a different access token.
		String again = mvc.perform(post("/app/autoLogin").header("Authorization", "Bearer " + token)
				.contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + MEMBER + "\",\"current_time\":\"" + time + "\",\"secret_key\":\"" + secret + "\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.user_id", is(userId.intValue())))
				.andReturn().getResponse().getContentAsString();
		String newToken = JsonPath.read(again, "$.access_token");
		assertTrue(!newToken.equals(token));

		// the MAC key of the new token replaced the old one: the old signature fails now
		mvc.perform(post("/app/autoLogin").header("Authorization", "Bearer " + newToken)
				.contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + MEMBER + "\",\"current_time\":\"" + time + "\",\"secret_key\":\"" + secret + "\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("签名校验失败")));
		// Leaving out current_time and secret_key is refused with the parameter error.
		mvc.perform(post("/app/autoLogin").header("Authorization", "Bearer " + newToken)
				.contentType(MediaType.APPLICATION_JSON).content("{\"login_name\":\"" + MEMBER + "\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("参数错误")));
		RedisManager.remove("user:" + userId);
	}

	@Test
	public void deprecatedAutoLoginAnswersUnknownName() throws Exception {
		// An unknown login_name gets the not-found message, not a signature error, although the
		// secret is also invalid.
		mvc.perform(post("/appLogin/autoLogin").contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + UNKNOWN + "\",\"current_time\":\"1\",\"secret_key\":\"x\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("没有找到对应的记录")));
	}
}
