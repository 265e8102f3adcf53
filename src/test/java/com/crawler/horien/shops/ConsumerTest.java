/*
 * Tests consumer sign-in for the mini program and the endpoints around it. A login posts a code,
 * optional encrypted phone data and ext_data. The service trades the code for a session and
 * decrypts the phone with that session's key. It then finds the consumer by openid or phone, or
 * creates one, with ext_data naming the inviting user. encrypt builds the data the way the mini
 * program does, so decryption can be checked with matching and mismatching codes. Other tests
 * cover decrypting user info, the push endpoint's signature check and customer-service transfer,
 * and the form id call.
 */
package com.crawler.horien.shops;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.consume.ConsumerWeappConfig;
import com.crawler.weixin.weapp.model.WeappSession;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

/**
 * E1 consumer mini-program login and home: sessions come from the WeChat sign-in stand-in (the same code always
 * gives the same openid and session key), the phone number from getPhoneNumber's data encrypted with that key.
 */
public class ConsumerTest extends ShopsTestBase {

	private static final long CLERK = 7001;

	@Before
	public void setUp() {
		clean("consumer", "shop");
		// New consumers get ids from 7150, which is the id the login test expects for code c7150.
		db.update("ALTER TABLE consumer AUTO_INCREMENT = 7150");
		// Shop 7010 is created with CLERK, and a login whose ext_data is CLERK is then expected to
		// record 7010 as invite_shop_id.
		shop(7010, CLERK, null, "T001", "朝阳门店", "北京", "北京", "朝阳区", null, null);
	}

	/**
	 * Looks up the session for a code with the consumer app's id and secret, so the test and the
	 * service work from the same openid and session key.
	 */
	private static WeappSession session(String code) {
		return WeappUtil.getSessionByCode(ConsumerWeappConfig.WEAPP_APP_ID, ConsumerWeappConfig.WEAPP_APP_SECRET, code);
	}

	/** encryptedData and iv as the mini program hands them over */
	private static String[] encrypt(String code, String json) throws Exception {
		// The IV is the MD5 of the code, which is already 16 bytes long, so each code always gives
		// the same IV.
		byte[] iv = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The Base64 session key decodes to the AES key, and the data is encrypted with AES-CBC
		// and PKCS5 padding.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(session(code).getSessionKey()), "AES"),
				new IvParameterSpec(iv));
		return new String[] {Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))),
				Base64.getEncoder().encodeToString(iv)};
	}

	/**
	 * Phone data is encrypted with the same code's session key. A null phone sends no phone_data,
	 * and extData is put as given.
	 */
	private String loginBody(String code, String phone, String extData) throws Exception {
		JSONObject body = new JSONObject();
		body.put("code", code);
		if (phone != null) {
			String[] data = encrypt(code, "{\"purePhoneNumber\":\"" + phone + "\",\"countryCode\":\"86\"}");
			JSONObject phoneData = new JSONObject();
			phoneData.put("encrypted_data", data[0]);
			phoneData.put("iv", data[1]);
			body.put("phone_data", phoneData);
		}
		body.put("ext_data", extData);
		return body.toJSONString();
	}

	private MvcResult login(String body) throws Exception {
		return mvc.perform(post("/consumer/login").contentType(MediaType.APPLICATION_JSON).content(body)).andReturn();
	}

	@Test
	public void newConsumerLogsInWithPhoneAndSeesHome() throws Exception {
		// The session endpoint answers with the same openid and session key that the test's own
		// lookup gets for the code.
		mvc.perform(get("/consumer/session/c7150"))
				.andExpect(jsonPath("$.openid").value(session("c7150").getOpenid()))
				.andExpect(jsonPath("$.session_key").value(session("c7150").getSessionKey()));

		MvcResult result = login(loginBody("c7150", "13900007150", String.valueOf(CLERK)));
		// The consumer is new, so it is created with the next id 7150, the decrypted phone, the
		// code's openid and the inviter taken from ext_data.
		assertEquals(200, result.getResponse().getStatus());
		Map<?, ?> token = JSON.parseObject(result.getResponse().getContentAsString());
		assertEquals(7150, ((Number) token.get("user_id")).intValue());
		Map<String, Object> row = db.queryForMap("SELECT * FROM consumer WHERE id = 7150");
		assertEquals("13900007150", row.get("phone"));
		assertEquals(session("c7150").getOpenid(), row.get("weapp_openid"));
		assertEquals(CLERK, ((Number) row.get("inviter_id")).longValue());
		assertEquals(7010, ((Number) row.get("invite_shop_id")).intValue());

		// The access token is sent as a Bearer header. nick_name comes back equal to the phone.
		mvc.perform(get("/v2/consumer/home").header("Authorization", "Bearer " + token.get("access_token")))
				.andExpect(jsonPath("$.id").value(7150))
				.andExpect(jsonPath("$.phone").value("13900007150"))
				.andExpect(jsonPath("$.nick_name").value("13900007150"))
				.andExpect(jsonPath("$.status").value(1));

		// the same openid logs in again without phone data, and the same consumer comes back
		token = JSON.parseObject(login(loginBody("c7150", null, null)).getResponse().getContentAsString());
		assertEquals(7150, ((Number) token.get("user_id")).intValue());
		assertEquals(1, count("SELECT COUNT(*) FROM consumer"));
	}

	@Test
	public void phoneBindsToAnExistingConsumerOnce() throws Exception {
		// 7101 has a phone but no openid, so a login with that phone binds this code's openid to
		// it. 7102 already has another openid, so binding its phone is refused.
		consumer(7101, "13900007101", null);
		consumer(7102, "13900007102", "o-someone-else");

		Map<?, ?> token = JSON.parseObject(login(loginBody("c7101", "13900007101", null)).getResponse().getContentAsString());
		assertEquals(7101, ((Number) token.get("user_id")).intValue());
		assertEquals(session("c7101").getOpenid(),
				db.queryForObject("SELECT weapp_openid FROM consumer WHERE id = 7101", String.class));

		mvc.perform(post("/consumer/login").contentType(MediaType.APPLICATION_JSON)
				.content(loginBody("c7102", "13900007102", null)))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("当前手机号已被绑定"));
		// a phone that does not decrypt with the session key
		JSONObject body = JSON.parseObject(loginBody("c7103", "13900007103", null));
		// The data was encrypted with c7103's session key but is sent with c7104, so decryption
		// with c7104's key fails.
		body.put("code", "c7104");
		mvc.perform(post("/consumer/login").contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("获取微信手机号失败"));
		// an unknown openid without phone data gets no token
		mvc.perform(post("/consumer/login").contentType(MediaType.APPLICATION_JSON).content(loginBody("c7105", null, null)))
				.andExpect(status().isOk())
				.andExpect(content().string(""));
		// Only the two seeded consumers exist, so no failed login created one.
		assertEquals(2, count("SELECT COUNT(*) FROM consumer"));
	}

	@Test
	public void decryptGivesTheUserInfo() throws Exception {
		// Decryption works only with the code whose session key encrypted the data, so c7107 gets
		// the failure message.
		String[] data = encrypt("c7106", "{\"nickName\":\"小明\",\"gender\":1}");
		mvc.perform(get("/v2/consumer/decrypt").param("encryptedData", data[0]).param("iv", data[1]).param("code", "c7106"))
				.andExpect(jsonPath("$.nickName").value("小明"))
				.andExpect(jsonPath("$.gender").value(1));
		mvc.perform(get("/v2/consumer/decrypt").param("encryptedData", data[0]).param("iv", data[1]).param("code", "c7107"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("解密失败"));
	}

	@Test
	public void pusherAnswersWeChatsCheckAndTransfersToCustomerService() throws Exception {
		// The signature is the hex SHA-1 of TOKEN, timestamp and nonce, sorted and joined. A match
		// echoes echostr, and a mismatch gives 403.
		String timestamp = "1700000000";
		String nonce = "7106";
		String[] parts = {ConsumerWeappConfig.TOKEN, timestamp, nonce};
		Arrays.sort(parts);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		mvc.perform(get("/consumer/pusher").param("signature", hex.toString()).param("timestamp", timestamp)
				.param("nonce", nonce).param("echostr", "echo-7106"))
				.andExpect(content().string("echo-7106"));
		mvc.perform(get("/consumer/pusher").param("signature", "bad").param("timestamp", timestamp)
				.param("nonce", nonce).param("echostr", "echo-7106"))
				.andExpect(status().isForbidden());

		String openid = "o-consumer-7106";
		// The waiter entry for this openid is removed before and after the request, so leftover
		// static state cannot change the reply and none is left for other tests.
		com.crawler.horien.common.XcxCsManager.removeWaiter(openid);
		String message = "{\"ToUserName\":\"gh_consumer\",\"FromUserName\":\"" + openid
				+ "\",\"MsgType\":\"text\",\"Content\":\"人工客服\",\"CreateTime\":1700000000}";
		MvcResult result = mvc.perform(as(7106, post("/consumer/pusher").param("signature", hex.toString())
				.param("timestamp", timestamp).param("nonce", nonce).contentType(MediaType.APPLICATION_JSON)
				.content(message))).andReturn();
		com.crawler.horien.common.XcxCsManager.removeWaiter(openid);
		JSONObject reply = JSON.parseObject(result.getResponse().getContentAsString());
		// A text asking for a human is answered with a transfer_customer_service message, with
		// ToUserName and FromUserName swapped from the incoming message.
		assertEquals("transfer_customer_service", reply.getString("MsgType"));
		assertEquals(openid, reply.getString("ToUserName"));
		assertEquals("gh_consumer", reply.getString("FromUserName"));
	}

	@Test
	public void formIdIsTakenFromASignedInConsumer() throws Exception {
		// A form id sent through as(7101, ...) is accepted, and the same request sent bare gets
		// 401.
		mvc.perform(as(7101, post("/v2/consumer/formId/form-7101"))).andExpect(status().isOk());
		mvc.perform(post("/v2/consumer/formId/form-7101")).andExpect(status().isUnauthorized());
	}
}
