/*
 * Talks to the live service at mudu.url: one GET lists lives with their status, and one form POST
 * fetches a live's viewer count. The two differ on failure: the list call throws IOException for
 * network errors or a non-zero code, while the viewer call logs and returns 0, so a 0 can mean
 * either no viewers or an error.
 */
package com.crawler.horien.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.model.Live;
import com.crawler.waf.config.WafProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 目睹直播接口
 */
public class MuduUtils {

	private static final Logger logger = LoggerFactory.getLogger(MuduUtils.class);

	private static final String MUDU_URL = WafProperties.getProperty("mudu.url", "http://127.0.0.1:9521");

	/**
	 * 获取直播列表及直播状态
	 * @return
	 * @throws IOException
	 */
	public static List<Live> httpURLConectionGET() throws IOException {
		// Opened before the try, so a failure here propagates to the caller before any connection
		// exists to disconnect.
		HttpURLConnection conn = (HttpURLConnection) new URL(MUDU_URL + "/mudu/lives").openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			String result = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
			JSONObject json = JSONObject.parseObject(result);
			// getIntValue yields 0 for a missing key, so a body without a code field counts as
			// success.
			if (json == null || json.getIntValue("code") != 0) {
				throw new IOException("获取直播列表失败：" + result);
			}
			List<Live> list = new ArrayList<Live>();
			JSONArray items = json.getJSONArray("items");
			// A missing items array yields an empty list rather than an error.
			for (int i = 0; items != null && i < items.size(); i++) {
				JSONObject item = items.getJSONObject(i);
				Live live = new Live();
				// getInteger keeps null when a field is absent, so a Live's id and status may be
				// null.
				live.setId(item.getInteger("id"));
				live.setLiveStatus(item.getInteger("status"));
				list.add(live);
			}
			return list;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 获取直播观看人数，失败时为0
	 * @param id 直播ID
	 * @return
	 */
	public static Integer httpURLConectionPOST(Integer id) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(MUDU_URL + "/mudu/lives/viewers").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("id=" + id).getBytes(StandardCharsets.UTF_8));
			}
			// Checked first because getInputStream would throw on an error status; this logs the
			// status code instead of a stack trace.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.error("获取直播观看人数失败：{} => {}", id, conn.getResponseCode());
				return 0;
			}
			String result = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
			JSONObject json = JSONObject.parseObject(result);
			if (json == null || json.getIntValue("code") != 0) {
				logger.error("获取直播观看人数失败：{} => {}", id, result);
				return 0;
			}
			// A missing viewers key also yields 0.
			return json.getIntValue("viewers");
		} catch (IOException | RuntimeException ex) {
			logger.error("获取直播观看人数失败：" + id, ex);
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
