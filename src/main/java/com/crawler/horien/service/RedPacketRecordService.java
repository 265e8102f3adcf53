/*
 * Contract that inserts a red-packet record given as a string and reports a user's reward total.
 */
package com.crawler.horien.service;

public interface RedPacketRecordService {
    void insert(String gson);

    String getRewardTotal(Long userId, Integer activityId);
}
