/*
 * Tests the mini-program login and the H5 WeChat entry end to end through MockMvc, checking both
 * the JSON answers and the rows left in the user table. The mini-program tests build their
 * requests with weappLogin, whose optional phone data comes from encrypt, keyed with the session
 * key WeappUtil.getSessionByCode gives for the same code. The H5 tests must run their calls in
 * order: one MockHttpSession is carried from the entry redirect through SMS, binding and the
 * second visit to /weixin/index, so what that page answers depends on the binding made earlier.
 * Tests that sign a user in remove its "user:<id>" Redis entry at the end.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.util.AESUtil;
import com.crawler.redis.utils.RedisManager;
import com.crawler.weixin.weapp.model.WeappSession;
import com.crawler.weixin.weapp.util.WeappUtil;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;

/**
 * A3 mini-program login and A4 H5 entry with phone binding, through the WeChat stand-ins and the CCS/SMS stand-in.
 */
public class WeixinLoginTest extends WebTestBase {

	static final String PHONE = "13800000013"; // CCS: winning 80, converted 30, 山东省 荷泽市
	/**
	 * The same IV is used by encrypt and sent as the request's iv, so the server decrypts with the
	 * bytes the data was encrypted with.
	 */
	static final String IV = "MDEyMzQ1Njc4OWFiY2RlZg=="; // "0123456789abcdef"

	@Before
	public void clean() {
		// Runs before every test, so no user or SMS record for PHONE from an earlier run can make
		// the phone count as already bound.
		LoginTest.cleanUsers(db, PHONE);
		db.update("DELETE FROM sms_record WHERE phone = ?", PHONE);
	}

	/** encryptedData as the mini program hands it: AES-CBC of the JSON with the session key of the code */
	static String encrypt(String code, String json) throws Exception {
		// The session key is tied to the code, so data encrypted for one code only opens for that
		// code; weappDecrypt relies on this when it sends wa-4's data with wa-5.
		WeappSession session = WeappUtil.getSessionByCode(code);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Both the session key and the IV arrive Base64-encoded and are decoded to raw bytes
		// before use.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(session.getSessionKey()), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(IV)));
		// The JSON is UTF-8 encoded and PKCS5-padded, and the ciphertext is Base64-encoded, which
		// is the form the login body carries.
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
	}

	private ResultActions weappLogin(String code, String encryptedData) throws Exception {
		// The body is built by hand: with null data it is only {"code":"wa-1"}; otherwise a
		// phone_data object with encrypted_data and iv is added. Nothing is escaped, which is
		// enough here because codes have no quotes and Base64 never contains one.
		String body = "{\"code\":\"" + code + "\"" + (encryptedData == null ? ""
				: ",\"phone_data\":{\"encrypted_data\":\"" + encryptedData + "\",\"iv\":\"" + IV + "\"}") + "}";
		return mvc.perform(post("/weapp/login").contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	public void weappLoginRegistersByPhoneThenBySession() throws Exception {
		// The openid the session endpoint gives for wa-1 is kept so the login answer and the user
		// row can be checked against it.
		String openid = JsonPath.read(mvc.perform(get("/weapp/session/wa-1")).andExpect(status().isOk())
				.andExpect(jsonPath("$.session_key").isNotEmpty()).andReturn().getResponse().getContentAsString(), "$.openid");

		// an unknown session without phone data gets no token
		weappLogin("wa-1", null).andExpect(status().isOk()).andExpect(content().string(""));

		// This first phone payload carries both purePhoneNumber and phoneNumber; the later
		// payloads carry only purePhoneNumber.
		String phoneData = encrypt("wa-1", "{\"purePhoneNumber\":\"" + PHONE + "\",\"phoneNumber\":\"" + PHONE + "\"}");
		String answer = weappLogin("wa-1", phoneData).andExpect(status().isOk())
				.andExpect(jsonPath("$.open_id", is(openid))).andReturn().getResponse().getContentAsString();
		// JsonPath gives user_id back as a Number, so longValue is used for the SQL and intValue
		// for the jsonPath matcher.
		Number userId = JsonPath.read(answer, "$.user_id");
		Map<String, Object> row = db.queryForMap("SELECT * FROM user WHERE user_id = ?", userId.longValue());
		assertEquals(PHONE, row.get("login_name"));
		assertEquals(openid, row.get("weapp_openid"));
		assertEquals("山东省", row.get("province"));
		// A new user's points come from the CCS valid winning of the phone, compared with a delta
		// of 0, so they must match exactly.
		assertEquals(CcsUtil.get(PHONE).getVaildWinning(), ((Number) row.get("points")).doubleValue(), 0);
		assertEquals(true, row.get("is_sign_agreement"));

		// the same session signs in again without phone data
		weappLogin("wa-1", null).andExpect(status().isOk()).andExpect(jsonPath("$.user_id", is(userId.intValue())));
		// another session cannot take the bound phone
		weappLogin("wa-2", encrypt("wa-2", "{\"purePhoneNumber\":\"" + PHONE + "\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("当前手机号已被绑定")));
		// Removing the cached user keeps it from being seen by later tests, which reuse the same
		// ids.
		RedisManager.remove("user:" + userId);
	}

	@Test
	public void weappBindsMemberRegisteredInApp() throws Exception {
		// A member registered in the app has PHONE as login name and phone but no mini-program
		// openid. The login must bind the openid to this row, keep nick_name and coin, and create
		// no second row for the phone.
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name, coin) VALUES (1003, ?, ?, 'app', 7)", PHONE, PHONE);
		weappLogin("wa-6", encrypt("wa-6", "{\"purePhoneNumber\":\"" + PHONE + "\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.user_id", is(1003)));
		Map<String, Object> row = db.queryForMap("SELECT * FROM user WHERE user_id = 1003");
		assertEquals(WeappUtil.getSessionByCode("wa-6").getOpenid(), row.get("weapp_openid"));
		assertEquals("app", row.get("nick_name"));
		assertEquals(7, ((Number) row.get("coin")).intValue());
		assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM user WHERE login_name = ?", Integer.class, PHONE).intValue());
	}

	@Test
	public void weappUserWithoutPhoneGetsTheDecryptedOne() throws Exception {
		// Id 1004 is fixed and the @Before step only clears PHONE's users, so the row is deleted
		// here first.
		db.update("DELETE FROM user WHERE user_id = 1004");
		// The user already has wa-7's openid but no phone; logging in with decrypted phone data
		// fills the phone on that same row.
		db.update("INSERT INTO user (user_id, login_name, weapp_openid) VALUES (1004, 'wx1004', ?)",
				WeappUtil.getSessionByCode("wa-7").getOpenid());
		weappLogin("wa-7", encrypt("wa-7", "{\"purePhoneNumber\":\"13800000014\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.user_id", is(1004)));
		assertEquals("13800000014", db.queryForObject("SELECT phone FROM user WHERE user_id = 1004", String.class));
		RedisManager.remove("user:1004");
	}

	@Test
	public void weappMistakes() throws Exception {
		// The encrypted_data is not produced by encrypt with wa-3's key, so decryption fails and
		// the answer is 400 with the phone-fetch failure message.
		weappLogin("wa-3", "bm90IGVuY3J5cHRlZA==").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("获取微信手机号失败")));
		// The data decrypts, but 13900000000 is not known to CCS, so registration is refused.
		weappLogin("wa-3", encrypt("wa-3", "{\"purePhoneNumber\":\"13900000000\"}")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("该手机号不是Ccs积分用户")));
	}

	@Test
	public void weappDecrypt() throws Exception {
		// The decrypt endpoint hands back the decrypted JSON fields as they were encrypted.
		String data = encrypt("wa-4", "{\"nickName\":\"小明\",\"gender\":1}");
		mvc.perform(get("/weapp/decrypt").param("encryptedData", data).param("iv", IV).param("code", "wa-4"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.nickName", is("小明"))).andExpect(jsonPath("$.gender", is(1)));
		// the data of one session does not open with another
		mvc.perform(get("/weapp/decrypt").param("encryptedData", data).param("iv", IV).param("code", "wa-5"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("解密失败")));
	}

	@Test
	public void h5EntryBindsPhoneAndSignsIn() throws Exception {
		// The entry parameters are AES-encrypted JSON; the entry reads fromhtml and type from
		// them.
		String params = AESUtil.aesEncrypt("{\"fromhtml\":\"/h5/index.html\",\"type\":\"weixinIndex\"}");
		MockHttpSession session = new MockHttpSession();
		// The code wx-1 is exchanged for an open id that shows up only in the redirect location.
		MvcResult entry = mvc.perform(get("/weixin/weixinIndex").session(session).param("params", params).param("code", "wx-1"))
				.andExpect(status().is3xxRedirection()).andReturn();
		String location = entry.getResponse().getRedirectedUrl();
		// The regex replaces the whole location with the openId value; if the parameter were
		// missing the location would come back unchanged, and the next assertion would fail.
		String openId = location.replaceAll(".*openId=([^&]+).*", "$1");
		// page is empty because the encrypted params had no page field.
		assertEquals("/weixin/index?openId=" + openId + "&fromhtml=/h5/index.html&page=&type=weixinIndex", location);

		// not bound yet: to the login page
		mvc.perform(get("/weixin/index").session(session).param("openId", openId).param("fromhtml", "/h5/index.html").param("type", "weixinIndex"))
				.andExpect(redirectedUrl(Constant.WEB_PATH + "/static/app/login.html?fromhtml=/h5/index.html&openId=" + openId));

		// Sends an SMS code for PHONE; binding then checks the code against the one sent.
		mvc.perform(get("/weixin/sms/" + PHONE).param("openId", openId)).andExpect(jsonPath("$.value", is(true)));
		// A wrong code is refused before the right one is tried, so the bind below is the first
		// that succeeds.
		mvc.perform(get("/weixin/bind/" + PHONE).param("openId", openId).param("code", "000000x"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("验证码有误")));
		// deliveredCode reads the code that was sent to PHONE.
		String answer = mvc.perform(get("/weixin/bind/" + PHONE).param("openId", openId).param("code", LoginTest.deliveredCode(PHONE)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		Number userId = JsonPath.read(answer, "$.user_id");
		// H5 binding stores the open id in the openid column, not in weapp_openid.
		assertEquals(openId, db.queryForObject("SELECT openid FROM user WHERE user_id = ?", String.class, userId.longValue()));
		// The access_token in the bind answer works as a Bearer token for /user.
		mvc.perform(get("/user").header("Authorization", "Bearer " + JsonPath.read(answer, "$.access_token")))
				.andExpect(jsonPath("$.login_name", is(PHONE)));

		// bound: the page gets a token and the address to go on to
		mvc.perform(get("/weixin/index").session(session).param("openId", openId).param("fromhtml", "/h5/index.html").param("type", "weixinIndex"))
				.andExpect(forwardedUrl("/WEB-INF/views/authorize.jsp"))
				.andExpect(model().attribute("redirectUrl", Constant.WEB_PATH + "/h5/index.html?openId=" + openId))
				.andExpect(model().attribute("token", containsString("\"user_id\":" + userId)));
		// the open id alone, from another browser, is sent to authorise again
		mvc.perform(get("/weixin/index").param("openId", openId).param("fromhtml", "/h5/index.html").param("type", "weixinIndex"))
				.andExpect(redirectedUrl(Constant.WEB_PATH + "/weixin/index?fromhtml=/h5/index.html&type=weixinIndex"));
		// Drops the cached user created by the bind.
		RedisManager.remove("user:" + userId);
	}

	@Test
	public void h5InterceptorSendsUnknownVisitorToWechatAuth() throws Exception {
		// With no session and an open id that is bound to no user, the visitor is redirected to
		// WeChat OAuth with the JS app id.
		mvc.perform(get("/weixin/index").param("openId", "o-nobody").param("fromhtml", "/h5/index.html").param("type", "weixinIndex"))
				.andExpect(status().is3xxRedirection())
				.andExpect(header().string("Location", startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid="
						+ Constant.WX_JS_APP_ID + "&redirect_uri=")));
		// Binding with an open id the server never issued fails with the authorisation message,
		// whatever the code is.
		mvc.perform(get("/weixin/bind/" + PHONE).param("openId", "o-nobody").param("code", "1"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("授权失败，请重试")));
	}

	@Test
	public void h5JsConfigTokenAndExamineState() throws Exception {
		// The JS config for a page URL carries the JS app id and a non-empty signature.
		mvc.perform(get("/weixin/jsConfig").param("url", "http://127.0.0.1:8080/h5/#/home"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.app_id", is(Constant.WX_JS_APP_ID)))
				.andExpect(jsonPath("$.signature").isNotEmpty());
		// The access token endpoint takes the app id and secret as query parameters.
		mvc.perform(get("/weixin/access_token").param("appId", "wx-a").param("appSecret", "s"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.access_token").isNotEmpty());
		mvc.perform(get("/weixin/examine-state")).andExpect(status().isOk())
				.andExpect(jsonPath("$.examine_state", is(Constant.EXAMINESTATE)));
	}
}
