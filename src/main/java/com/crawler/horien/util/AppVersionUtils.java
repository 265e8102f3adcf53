package com.crawler.horien.util;

import com.crawler.horien.common.Constant;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.RequestUtils;

public class AppVersionUtils {

	/**
	 * 当前APP版本(解析请求头)
	 * @return
	 */
	public static String getVersion() {
		return RequestUtils.getAppVersion();
	}
	
	/**
	 * 获取最新APP版本
	 * @return
	 */
	public static String getLastVersion() {
		// This checks the local Ehcache first, then Redis. A null from Redis is not cached, so
		// Redis is asked again on the next call.
		String key = Constant.APP_ID+":system:appversion";
		String version = ApiCacheUtils.get(key, String.class);
		if(version == null) {
			version = RedisManager.get(key);
			ApiCacheUtils.set(key, version);
		}
		return version;
	}
	
	/**
	 * 判断当前的APP版本是否已经是最新版
	 * @return
	 */
	public static boolean isHeadRevision() {
		String appVersion = getVersion();
		if(appVersion == null || "".equals(appVersion)) {
			return false;
		}
		
		String lastVersion = getLastVersion();
		if(lastVersion == null || "".equals(lastVersion)) {
			return false;
		}
		
		// This is true only when compare returns exactly 1. An app version equal to lastVersion
		// gives false.
		if(compare(appVersion, lastVersion) == 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 比较两个版本号的大小
	 * 
	 * @param v1 版本一
	 * @param v2 版本二
	 * @return -1:v1<v2;|0:v1==v2;|1:v1>v2
	 */
	public static int compare(String v1, String v2) {
		// Characters other than digits and dots are stripped first, so "v1.2-beta" compares as
		// "1.2".
		v1 = v1.replaceAll("[^\\d\\.]", "");
		v2 = v2.replaceAll("[^\\d\\.]", "");
		String[] arr1 = v1.split("\\.");// 版本一数组
		String[] arr2 = v2.split("\\.");// 版本二数组
		int len = Math.min(arr1.length, arr2.length);
		// 对最短版本需要进行循环对位比较
		for (int i = 0; i < len; i++) {
			// Segments are left-padded with zeros to equal length before parsing, so they compare
			// as numbers: "1.5" vs "1.10" compares 05 with 10, so "1.10" is greater.
			int maxLen = Math.max(arr1[i].length(), arr2[i].length());

			// 不够的需要补0
			String str1 = (maxLen - arr1[i].length()) == 0 ? arr1[i] : String.format("%0" + (maxLen - arr1[i].length()) + "d", 0) + arr1[i];
			String str2 = (maxLen - arr2[i].length()) == 0 ? arr2[i] : String.format("%0" + (maxLen - arr2[i].length()) + "d", 0) + arr2[i];
			int i1 = Integer.parseInt(str1);
			int i2 = Integer.parseInt(str2);
			if (i1 != i2) {
				return i1 > i2 ? 1 : -1;
			}
		}

		// 看是否有多余数字，多余者视为版本大号
		if (arr1.length != arr2.length) {
			// When all shared segments match, the version with more segments is greater, so
			// "1.2.0" beats "1.2".
			return arr1.length > arr2.length ? 1 : -1;
		}

		return 0;
	}
	
}
