// Stand-in for the maker's com.crawler.utils.RequestUtils: reads the current request (headers App-Version, Discount-Type).
package com.crawler.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestUtils {

	/** header with the client's app version */
	public static final String APP_VERSION_HEADER = "App-Version";
	/** header with the client's discount type (1: the client supports discounts) */
	public static final String DISCOUNT_TYPE_HEADER = "Discount-Type";

	/**
	 * the request of the current thread, null outside a request
	 */
	public static HttpServletRequest getRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}

	/**
	 * the app version the client sends, null without one
	 */
	public static String getAppVersion() {
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getHeader(APP_VERSION_HEADER);
	}

	/**
	 * the discount type the client sends; 0 without one
	 */
	public static Integer getDiscountType() {
		HttpServletRequest request = getRequest();
		String value = request == null ? null : request.getHeader(DISCOUNT_TYPE_HEADER);
		if (value == null || !value.trim().matches("\\d+")) {
			return 0;
		}
		return Integer.valueOf(value.trim());
	}

	/**
	 * the request's parameters (first value of each)
	 */
	public static Map<String, String> getFormData(HttpServletRequest request) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			data.put(entry.getKey(), values == null || values.length == 0 ? null : values[0]);
		}
		return data;
	}
}
