/*
 * Spring MVC interceptor that blocks requests while a maintenance lock stored in Redis is active.
 * Before each handler runs, it reads a SystemLock under the key systemlock. If the current time
 * lies strictly between the lock's begin and end times, it throws SimpleException with status 503
 * and the lock's reason; otherwise the request continues.
 */
package com.crawler.horien.interceptor;

import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.vo.SystemLock;
import com.crawler.redis.utils.RedisManager;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class TimeAccessInterceptor extends HandlerInterceptorAdapter {
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		SystemLock systemLock = (SystemLock) RedisManager.get("systemlock", SystemLock.class);
		// If no lock is stored, there is no window and the request proceeds.
		if (systemLock != null) {
			Date beginTime = systemLock.getBeginTime();
			Date endTime = systemLock.getEndTime();
			Date now = new Date();
			// Both bounds are exclusive, so a request at exactly beginTime or endTime passes; a
			// null bound makes Date.after or Date.before throw NullPointerException.
			if (now.after(beginTime) && now.before(endTime)) {
					throw new SimpleException(HttpStatus.SERVICE_UNAVAILABLE, "WAF/SERVICE_UNAVAILABLE", systemLock.getReason());
			}
		}
		
		return true;
	}
}
