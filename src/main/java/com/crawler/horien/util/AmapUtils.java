/*
 * Turns longitude and latitude into a city name by one blocking GET to the reverse-geocoding
 * service at amap.url, signed with amap.key. Every failure, from network errors and a null
 * argument to a status other than "1" or a missing address block, ends in null, so callers must
 * check the result.
 */
package com.crawler.horien.util;

import com.alibaba.fastjson.JSONObject;
import com.crawler.beans.Coords;
import com.crawler.beans.Location;
import com.crawler.waf.config.WafProperties;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 高德地图逆地理编码
 */
public class AmapUtils {

	private static final Logger logger = LoggerFactory.getLogger(AmapUtils.class);

	private static final String AMAP_URL = WafProperties.getProperty("amap.url", "https://restapi.amap.com");

	private static final String AMAP_KEY = WafProperties.getProperty("amap.key", "YOUR_AMAP_KEY");

	/**
	 * 根据经纬度获取所在城市，失败时返回null
	 * @param coords 经纬度
	 * @return
	 */
	public static Location getLocation(Coords coords) {
		HttpURLConnection conn = null;
		try {
			// The service expects longitude first, then latitude, joined by a comma.
			String url = AMAP_URL + "/v3/geocode/regeo?key=" + URLEncoder.encode(AMAP_KEY, "UTF-8") + "&location="
					+ coords.getLongitude() + "," + coords.getLatitude();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			String result = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
			JSONObject json = JSONObject.parseObject(result);
			// HTTP success alone is not enough: the body's status must be "1" and a regeocode
			// block must exist.
			if (json == null || !"1".equals(json.getString("status")) || json.getJSONObject("regeocode") == null) {
				logger.error("逆地理编码失败：{},{} => {}", coords.getLongitude(), coords.getLatitude(), result);
				return null;
			}
			JSONObject component = json.getJSONObject("regeocode").getJSONObject("addressComponent");
			// Returns null here without logging, unlike the check above.
			if (component == null) {
				return null;
			}
			// 直辖市的city为空数组，以省份为城市
			Object city = component.get("city");
			Location location = new Location();
			// A non-empty string city wins; any other value, such as an empty JSON array or a
			// missing key, falls back to the province, so a municipality yields its province name.
			location.setCity(city instanceof String && !"".equals(city) ? (String) city : component.getString("province"));
			return location;
		} catch (IOException | RuntimeException ex) {
			logger.error("逆地理编码失败", ex);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
