/*
 * Declares a daily coin total per user and a per-article save with type and score.
 */
package com.crawler.horien.service;

public interface CommunityArticleCoinRecordService {
    Integer getTotalCoinToday(Long userId);

    void save(Long articleId ,int type,Integer score);
}
