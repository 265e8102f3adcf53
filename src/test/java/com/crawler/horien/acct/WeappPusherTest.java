/*
 * Covers the mini program push endpoints, form id submission and the webhook. A GET to a pusher is
 * a server check: SHA-1 over the sorted token, timestamp and nonce must equal the signature, and
 * echostr is then returned unchanged. POSTed messages drive a customer service waiting queue kept
 * in a Redis sorted set under WAITERS. The @After hook removes both test members from that set and
 * deletes the webhook log.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.Constant;
import com.crawler.redis.utils.RedisManager;
import com.crawler.social.config.SocialProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Test;
import org.springframework.http.MediaType;

import redis.clients.jedis.Jedis;

/**
 * A21 the mini program's message push and form ids, A22 the webhook.
 */
public class WeappPusherTest extends WebTestBase {

	private static final String OPENID = "o-acct-pusher";
	private static final String WAITERS = Constant.APP_ID + ":xcx:cs:waiter";
	/**
	 * The webhook is expected to write here, with the file named after the msgtype "acct-test".
	 */
	private static final File LOG = new File("/data/wwwlogs/webhook/acct-test.log");

	@After
	public void clean() {
		try (Jedis jedis = RedisManager.getJedis()) {
			jedis.zrem(WAITERS, OPENID, "o-acct-other");
		}
		LOG.delete();
	}

	/**
	 * Builds the signature the endpoints expect: the parts are sorted in place, joined without a
	 * separator, hashed with SHA-1 and hex-encoded in lower case.
	 */
	private static String sign(String... parts) throws Exception {
		Arrays.sort(parts);
		return Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void pusherVerifiesServerAndHandsOverToAgent() throws Exception {
		String token = SocialProperties.getProperty("wx.weapp.token");
		String signature = sign(token, "1700000000", "n1");
		mvc.perform(get("/weapp/pusher").param("signature", signature).param("timestamp", "1700000000").param("nonce", "n1")
				.param("echostr", "echo-42")).andExpect(status().isOk()).andExpect(content().string("echo-42"));
		// Any other signature is answered 403.
		mvc.perform(get("/weapp/pusher").param("signature", "bad").param("timestamp", "1700000000").param("nonce", "n1")
				.param("echostr", "echo-42")).andExpect(status().isForbidden());

		// A different waiter is queued first, so a rank of 1 (ranks start at 0) shows OPENID was
		// placed behind it.
		try (Jedis jedis = RedisManager.getJedis()) {
			jedis.zadd(WAITERS, 1, "o-acct-other");
		}
		// The text, padded with spaces, must still trigger a handover: the reply's MsgType is
		// transfer_customer_service, with ToUserName and FromUserName swapped.
		mvc.perform(post("/weapp/pusher").param("signature", signature).param("timestamp", "1700000000").param("nonce", "n1")
				.contentType(MediaType.APPLICATION_JSON)
				.content("{\"FromUserName\":\"" + OPENID + "\",\"ToUserName\":\"gh_app\",\"MsgType\":\"text\",\"Content\":\" 人工 \"}"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.MsgType", is("transfer_customer_service")))
				.andExpect(jsonPath("$.ToUserName", is(OPENID))).andExpect(jsonPath("$.FromUserName", is("gh_app")));
		try (Jedis jedis = RedisManager.getJedis()) {
			assertEquals(Long.valueOf(1), jedis.zrank(WAITERS, OPENID));
		}

		// the agent takes the session: the user leaves the queue
		mvc.perform(post("/weapp/pusher").param("signature", signature).param("timestamp", "1700000000").param("nonce", "n1")
				.contentType(MediaType.APPLICATION_JSON)
				.content("{\"FromUserName\":\"" + OPENID + "\",\"ToUserName\":\"gh_app\",\"MsgType\":\"event\",\"Event\":\"kf_create_session\"}"))
				.andExpect(status().isOk());
		try (Jedis jedis = RedisManager.getJedis()) {
			// After the kf_create_session event, zrank returns null, so OPENID is no longer in the
			// queue.
			assertNull(jedis.zrank(WAITERS, OPENID));
		}
	}

	@Test
	public void otherPusherAndFormIds() throws Exception {
		// The second pusher path checks the same token, so the same signing applies.
		String signature = sign(SocialProperties.getProperty("wx.weapp.token"), "1", "n");
		mvc.perform(get("/weapp/wx-other/pusher").param("signature", signature).param("timestamp", "1").param("nonce", "n").param("echostr", "e"))
				.andExpect(status().isOk()).andExpect(content().string("e"));
		mvc.perform(get("/weapp/wx-other/pusher").param("signature", "s").param("timestamp", "1").param("nonce", "n").param("echostr", "e"))
				.andExpect(status().isForbidden());
		// A form id is accepted both with a signed-in user and anonymously.
		mvc.perform(as(1001, post("/weapp/formId/f-123"))).andExpect(status().isOk());
		mvc.perform(post("/weapp/formId/f-124")).andExpect(status().isOk());
	}

	@Test
	public void webhookAppendsToLog() throws Exception {
		// Both /v2/webhook and /webhook append the text under msgtype to the log. The second
		// msgtype, with its leading "../", is still expected to reach the same file, and the texts
		// join without a separator into "first-second".
		mvc.perform(post("/v2/webhook").contentType(MediaType.APPLICATION_JSON)
				.content("{\"msgtype\":\"acct-test\",\"acct-test\":{\"text\":\"first\"}}")).andExpect(status().isOk());
		mvc.perform(post("/webhook").contentType(MediaType.APPLICATION_JSON)
				.content("{\"msgtype\":\"../acct-test\",\"../acct-test\":{\"text\":\"-second\"}}")).andExpect(status().isOk());
		assertEquals("first-second", new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
	}
}
