// Stand-in for the maker's WAF @ApiVersion: the API version of a controller, read by ApiVersionRequestMappingHandlerMapping.
package com.crawler.waf.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiVersion {

	float value();
}
