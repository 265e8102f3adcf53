// Stand-in for the maker's payment exception: a payment call that did not go through.
package com.crawler.pay.alipay.exception;

public class PayException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PayException(String message) {
		super(message);
	}

	public PayException(String message, Throwable cause) {
		super(message, cause);
	}
}
