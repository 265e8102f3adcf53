// Stand-in for the maker's com.crawler.utils.EhCacheManager: one named Ehcache cache (via Spring's EhCacheCacheManager), keys under a prefix.
package com.crawler.utils;

import com.crawler.component.SpringContextUtil;

import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;

public class EhCacheManager {

	private final String cacheName;
	private final String prefix;

	/**
	 * @param cacheName name of the Ehcache cache (made from the default cache settings when ehcache.xml has none)
	 * @param prefix    put before every key
	 */
	public EhCacheManager(String cacheName, String prefix) {
		this.cacheName = cacheName;
		this.prefix = prefix;
	}

	public <T> T get(String key, Class<T> clazz) {
		return getCache().get(prefix + ":" + key, clazz);
	}

	public void put(String key, Object value) {
		getCache().put(prefix + ":" + key, value);
	}

	private Cache getCache() {
		EhCacheCacheManager cacheManager = SpringContextUtil.getBean(EhCacheCacheManager.class);
		cacheManager.getCacheManager().addCacheIfAbsent(cacheName);
		return cacheManager.getCache(cacheName);
	}
}
