// Stand-in for the maker's WAF exception that carries an HTTP status and an error code for the JSON error answer.
package com.crawler.waf.exceptions.extendExceptions;

import org.springframework.http.HttpStatus;

public class WafSimpleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final HttpStatus status;

	private final String code;

	public WafSimpleException(HttpStatus status, String code, String message) {
		super(message);
		this.status = status;
		this.code = code;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}
}
