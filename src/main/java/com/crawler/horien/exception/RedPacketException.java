/*
 * Exception for red-packet failures that passes an HTTP status, an error code and a message to
 * SimpleException.
 */
package com.crawler.horien.exception;

import org.springframework.http.HttpStatus;

public class RedPacketException extends SimpleException {
	
	public RedPacketException(String message) {
		super(status, code, message);
	}
	public RedPacketException(HttpStatus status, String code, String message) {
		super(status, code, message);
	}
	
}
