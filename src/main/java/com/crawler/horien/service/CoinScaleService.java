/*
 * Exposes a BigDecimal scale plus a call that clears its cache.
 */
package com.crawler.horien.service;

import java.math.BigDecimal;

public interface CoinScaleService {
	
	/**
	 * 获取比例
	 * @return
	 */
	BigDecimal getScale();
	
	/**
	 * 清除缓存
	 */
	void clearCache();

}
