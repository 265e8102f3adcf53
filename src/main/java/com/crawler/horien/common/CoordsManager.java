/*
 * Resolves an address to coordinates by first checking Redis under a key built from city and
 * address, and calls the AMap geocoding HTTP API only on a miss. A successful lookup stores the
 * raw "lng,lat" string with no timeout argument, so later calls for the same pair skip the
 * network. Failures are logged and not cached, so the next call tries the service again.
 */
package com.crawler.horien.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crawler.beans.Coords;
import com.crawler.redis.utils.RedisManager;
import com.crawler.waf.config.WafProperties;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 地址坐标：向高德地理编码服务查询地址的经纬度，结果("经度,纬度")缓存在 redis
 */
public class CoordsManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(CoordsManager.class);

	private static final String AMAP_URL = WafProperties.getProperty("amap.url", "https://restapi.amap.com");
	private static final String AMAP_KEY = WafProperties.getProperty("amap.key", "YOUR_AMAP_KEY");

	private static final String PREFIX = Constant.APP_ID + ":coords:";

	/**
	 * 查询失败时返回 null
	 */
	public static Coords getCoords(String city, String address) {
		String cacheKey = PREFIX + city + ":" + address;
		String location = RedisManager.get(cacheKey);
		if (location == null) {
			location = geocode(city, address);
			if (location == null) {
				return null;
			}
			RedisManager.set(cacheKey, location);
		}
		// For example, "116.48,39.99" gives longitude 116.48 and latitude 39.99, which are passed
		// to Coords in that order.
		String[] lnglat = location.split(",");
		return new Coords(Double.valueOf(lnglat[0]), Double.valueOf(lnglat[1]));
	}

	private static String geocode(String city, String address) {
		try {
			String url = AMAP_URL + "/v3/geocode/geo?key=" + AMAP_KEY
					+ "&address=" + URLEncoder.encode(address, "UTF-8")
					+ "&city=" + URLEncoder.encode(city == null ? "" : city, "UTF-8");
			JSONObject result = JSON.parseObject(IOUtils.toString(new URL(url), "UTF-8"));
			JSONArray geocodes = result.getJSONArray("geocodes");
			// Requires status "1" and at least one match, and uses only the first match's
			// location.
			if ("1".equals(result.getString("status")) && geocodes != null && geocodes.size() > 0) {
				return geocodes.getJSONObject(0).getString("location");
			}
			LOGGER.error("地址定位失败 {} {}：{}", city, address, result);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
		}
		return null;
	}
}
