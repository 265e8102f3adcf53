/*
 * Sends a text message by one blocking form POST to the gateway read from sms.url, then parses the
 * JSON reply and treats a code of 0 as success. send never throws: I/O and runtime errors,
 * including a null mobile, are logged and swallowed, so callers cannot tell whether the message
 * went out.
 */
package com.crawler.horien.sms;

import com.alibaba.fastjson.JSONObject;
import com.crawler.waf.config.WafProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信网关客户端
 */
public class SmsClient {

	private static final Logger logger = LoggerFactory.getLogger(SmsClient.class);

	/**
	 * Read once when the class loads, so a change to sms.url takes effect only after a restart.
	 */
	private static final String SMS_URL = WafProperties.getProperty("sms.url", "http://127.0.0.1:9521/sms/send");

	/**
	 * 发送短信，失败只记录日志
	 * @param mobile 手机号
	 * @param content 短信内容
	 */
	public static void send(String mobile, String content) {
		HttpURLConnection conn = null;
		try {
			// Both values are URL-encoded as UTF-8 to match the charset in the header; only the
			// mobile is trimmed.
			String form = "mobile=" + URLEncoder.encode(mobile.trim(), "UTF-8") + "&content="
					+ URLEncoder.encode(content, "UTF-8");
			conn = (HttpURLConnection) new URL(SMS_URL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// An error status (400 or above) makes getInputStream throw IOException, which the
			// catch below logs.
			String result = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
			JSONObject json = JSONObject.parseObject(result);
			if (json == null || json.getIntValue("code") != 0) {
				logger.error("短信发送失败：{} => {}", mobile, result);
			} else {
				logger.info("短信已发送：{}", mobile);
			}
		} catch (IOException | RuntimeException ex) {
			logger.error("短信发送失败：" + mobile, ex);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
