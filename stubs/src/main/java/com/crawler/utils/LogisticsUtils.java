// Stand-in for the maker's com.crawler.utils.LogisticsUtils: the courier tracking service is outside and not rebuilt, so a number has an empty trace.
package com.crawler.utils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LogisticsUtils {

	/**
	 * the trace of a parcel number: {"nu": num, "data": []}
	 */
	public static JSONObject getExpressInfo(String num) {
		JSONObject json = new JSONObject();
		json.put("nu", num);
		json.put("data", new JSONArray());
		return json;
	}
}
