/*
 * Static helpers over the Spring-managed Ehcache region named api-ehcache, giving typed reads and
 * writes that skip nulls, for callers such as AppVersionUtils.
 */
package com.crawler.horien.util;

import com.crawler.component.SpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;

public class ApiCacheUtils {

    /**
     * Resolved from the Spring context when the class is first loaded, so the context must be
     * started before any method here is used.
     */
    private static EhCacheCacheManager cacheManager = SpringContextUtil.getBean(EhCacheCacheManager.class);
	private static final Logger logger = LoggerFactory.getLogger(ApiCacheUtils.class);
	
	private static final String EHCACHE_NAME = "api-ehcache";
	
	public static <T> T get(String key, Class<T> clazz) {
		Cache cache = cacheManager.getCache(EHCACHE_NAME);
		Cache.ValueWrapper value = cache.get(key);
        if (value != null) {
        	try {
        		// The generic cast is unchecked under erasure, so a stored value of another type
        		// is returned without error here and fails only where the caller uses it as T.
        		return (T) value.get();        		
        	} catch(Exception ex) {
        		logger.error(ex.getMessage(), ex);
        		return null;
        	}
        }
		return null;
	}
	
	public static void set(String key, Object value) {
		Cache cache = cacheManager.getCache(EHCACHE_NAME);
        // Null values are skipped, so a missing value is never cached and the next get misses
        // again.
        if(value != null) {
        	cache.put(key, value);
        }
	}
	
}
