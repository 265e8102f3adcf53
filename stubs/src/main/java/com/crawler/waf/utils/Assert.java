// Stand-in for the maker's WAF Assert: a failed check throws WafSimpleException (400, REST/BAD_REQUEST).
package com.crawler.waf.utils;

import org.springframework.http.HttpStatus;

import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;

public class Assert {

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new WafSimpleException(HttpStatus.BAD_REQUEST, "REST/BAD_REQUEST", message);
		}
	}
}
