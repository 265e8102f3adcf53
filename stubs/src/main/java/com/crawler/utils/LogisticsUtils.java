// Stand-in for the maker's com.crawler.utils.LogisticsUtils: asks the courier tracking service at setting logistics.url (the outside stand-in) for a parcel's trace.
package com.crawler.utils;

import com.crawler.utils.http.HttpUtils;
import com.crawler.waf.config.WafProperties;
import com.google.common.net.UrlEscapers;

import net.sf.json.JSONObject;

public class LogisticsUtils {

	/**
	 * the trace of a parcel number as the tracking service answers it: {"nu", "data": [{"time", "context"}, ...] newest
	 * first, "company": {the courier company's fields}}; an unknown number has no trace and no company
	 */
	public static JSONObject getExpressInfo(String num) {
		String url = WafProperties.getProperty("logistics.url", "http://127.0.0.1:9521") + "/express/query?nu="
				+ UrlEscapers.urlFormParameterEscaper().escape(num);
		return JSONObject.fromObject(HttpUtils.httpsRequest(url, "GET", null));
	}
}
