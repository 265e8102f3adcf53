// Stand-in for the maker's WAF version-aware handler mapping: adds an ApiVersionCondition for @ApiVersion controllers.
package com.crawler.waf.config;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import com.crawler.waf.annotations.ApiVersion;

public class ApiVersionRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

	@Override
	protected RequestCondition<?> getCustomTypeCondition(Class<?> handlerType) {
		return createCondition(AnnotationUtils.findAnnotation(handlerType, ApiVersion.class));
	}

	@Override
	protected RequestCondition<?> getCustomMethodCondition(Method method) {
		return createCondition(AnnotationUtils.findAnnotation(method, ApiVersion.class));
	}

	private RequestCondition<ApiVersionCondition> createCondition(ApiVersion apiVersion) {
		return apiVersion == null ? null : new ApiVersionCondition(apiVersion.value());
	}
}
