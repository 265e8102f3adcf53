/*
 * Runtime exception that carries an HTTP status and an error code. The message-only constructor
 * takes them from the class defaults, BAD_REQUEST and REST/BAD_REQUEST.
 */
package com.crawler.horien.exception;

import org.springframework.http.HttpStatus;

/**
 * 业务异常，由错误处理以 JSON 返回 status 对应的状态码、code 与 message
 */
public class SimpleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** 未指定时的状态与错误码 */
	protected static String code = "REST/BAD_REQUEST";
	/**
	 * These statics are not final; any change to them affects every later message-only
	 * construction.
	 */
	protected static HttpStatus status = HttpStatus.BAD_REQUEST;

	private final HttpStatus httpStatus;
	private final String errorCode;

	public SimpleException(String message) {
		this(status, code, message);
	}

	public SimpleException(HttpStatus status, String code, String message) {
		super(message);
		this.httpStatus = status;
		this.errorCode = code;
	}

	public HttpStatus getStatus() {
		return httpStatus;
	}

	public String getCode() {
		return errorCode;
	}
}
