/*
 * Exception for a missing or failed signing agreement, reported by default as 400 Bad Request.
 */
package com.crawler.horien.exception;

import org.springframework.http.HttpStatus;

public class SignAgreementException extends SimpleException {
	/**
	 * These static defaults serve the one-argument and no-argument constructors; they are not
	 * final, so reassigning them changes every later instance.
	 */
	protected static  String code = "REST/BAD_REQUEST";
	protected static  HttpStatus status = HttpStatus.BAD_REQUEST;
	
	public SignAgreementException(HttpStatus status, String code, String message) {
		super(status, code, message);
	}
	
	public SignAgreementException(String message) {
		super(status, code, message);
	}
	
	/**
	 * Uses a fixed user-facing message when the caller supplies none.
	 */
	public SignAgreementException() {
		super(status, code, "请返回海米公众号-打开海米专享-支付宝授权及签约");
	}
}
