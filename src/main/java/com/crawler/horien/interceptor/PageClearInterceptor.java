package com.crawler.horien.interceptor;

import com.github.pagehelper.PageHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * A page started with PageHelper.startPage by a request that ended before its query is not left on the thread.
 */
public class PageClearInterceptor extends HandlerInterceptorAdapter {
	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		PageHelper.clearPage();
	}
}
