/*
 * Service contract for a user's consumption totals, implemented over the current calendar year.
 */
package com.crawler.horien.user.service;

import com.crawler.horien.user.model.ConsumeStats;

public interface ConsumeStatsService {

	ConsumeStats stats(Long userId);
	
}
