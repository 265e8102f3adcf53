// Stand-in for the maker's WAF error handling: exceptions become JSON {"code":..,"message":..} with a matching status.
package com.crawler.waf.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

import com.crawler.horien.exception.SimpleException;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;

@ControllerAdvice
public class WafExceptionHandler extends ResponseEntityExceptionHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(WafExceptionHandler.class);

	private static final String BAD_REQUEST = "REST/BAD_REQUEST";

	@ExceptionHandler(WafSimpleException.class)
	public ResponseEntity<Object> handleWafSimpleException(WafSimpleException ex) {
		return error(ex.getStatus(), ex.getCode(), ex.getMessage());
	}

	@ExceptionHandler(SimpleException.class)
	public ResponseEntity<Object> handleSimpleException(SimpleException ex) {
		return error(ex.getStatus(), ex.getCode(), ex.getMessage());
	}

	/** Spring's Assert throws these. */
	@ExceptionHandler({IllegalArgumentException.class, IllegalStateException.class})
	public ResponseEntity<Object> handleAssertFailure(RuntimeException ex) {
		return error(HttpStatus.BAD_REQUEST, BAD_REQUEST, ex.getMessage());
	}

	@ExceptionHandler(Exception.class)
	public ResponseEntity<Object> handleOther(Exception ex) {
		LOGGER.error(ex.getMessage(), ex);
		HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
		// a plain RuntimeException is how the code tells the user of a failure: its message is the answer's
		String message = ex.getClass() == RuntimeException.class && ex.getMessage() != null ? ex.getMessage() : status.getReasonPhrase();
		return error(status, "REST/INTERNAL_SERVER_ERROR", message);
	}

	/** Spring MVC's own request errors (missing parameter, unreadable body, ...) keep their status. */
	@Override
	protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers,
			HttpStatus status, WebRequest request) {
		ResponseEntity<Object> error = error(status, "REST/" + status.name(), ex.getMessage());
		return new ResponseEntity<Object>(error.getBody(), headers, status);
	}

	private static ResponseEntity<Object> error(HttpStatus status, String code, String message) {
		if (status == null) {
			status = HttpStatus.BAD_REQUEST;
		}
		if (code == null) {
			code = BAD_REQUEST;
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("code", code);
		body.put("message", message);
		return new ResponseEntity<Object>(body, status);
	}
}
