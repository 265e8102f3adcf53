// Stand-in for the maker's WAF security base: stateless access-token authentication, 401 as JSON, then the subclass's rules.
package com.crawler.waf.config;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

import com.alibaba.fastjson.JSON;
import com.crawler.waf.security.AccessTokenAuthenticationFilter;

public abstract class WafWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		http.csrf().disable()
			.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
			.exceptionHandling().authenticationEntryPoint(new JsonAuthenticationEntryPoint()).and()
			.addFilterBefore(new AccessTokenAuthenticationFilter(), AnonymousAuthenticationFilter.class);
		onConfigure(http);
	}

	protected abstract void onConfigure(HttpSecurity http) throws Exception;

	private static class JsonAuthenticationEntryPoint implements AuthenticationEntryPoint {

		@Override
		public void commence(HttpServletRequest request, HttpServletResponse response,
				AuthenticationException authException) throws IOException, ServletException {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("code", "WAF/UNAUTHORIZED");
			body.put("message", "请先登录");
			response.setStatus(HttpStatus.UNAUTHORIZED.value());
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(JSON.toJSONString(body));
		}
	}
}
