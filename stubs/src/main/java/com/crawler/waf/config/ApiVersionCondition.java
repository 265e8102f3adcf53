// Stand-in for the maker's WAF API version request condition: matches /v{n}/... to the highest @ApiVersion not above n.
package com.crawler.waf.config;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.condition.AbstractRequestCondition;
import org.springframework.web.util.UrlPathHelper;

public class ApiVersionCondition extends AbstractRequestCondition<ApiVersionCondition> {

	private static final Pattern VERSION_PREFIX = Pattern.compile("^/v(\\d+(?:\\.\\d+)?)(?:/.*)?$");

	private static final UrlPathHelper URL_PATH_HELPER = new UrlPathHelper();

	private final float version;

	public ApiVersionCondition(float version) {
		this.version = version;
	}

	public float getVersion() {
		return version;
	}

	@Override
	protected Collection<?> getContent() {
		return Collections.singleton(version);
	}

	@Override
	protected String getToStringInfix() {
		return " && ";
	}

	/** A method-level version replaces the class-level one. */
	@Override
	public ApiVersionCondition combine(ApiVersionCondition other) {
		return new ApiVersionCondition(other.version);
	}

	/** A path with a version prefix matches versions up to it; a path without one matches any version. */
	@Override
	public ApiVersionCondition getMatchingCondition(HttpServletRequest request) {
		Float requested = requestedVersion(request);
		if (requested == null || version <= requested) {
			return this;
		}
		return null;
	}

	/** With a version prefix the highest version wins; without one the lowest (the old clients' API) wins. */
	@Override
	public int compareTo(ApiVersionCondition other, HttpServletRequest request) {
		if (requestedVersion(request) != null) {
			return Float.compare(other.version, version);
		}
		return Float.compare(version, other.version);
	}

	private static Float requestedVersion(HttpServletRequest request) {
		Matcher matcher = VERSION_PREFIX.matcher(URL_PATH_HELPER.getLookupPathForRequest(request));
		return matcher.matches() ? Float.valueOf(matcher.group(1)) : null;
	}
}
