/*
 * Contract to list the red-packet rewards of an activity and update one reward with a user id.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.RedPacketReward;

import java.util.List;

public interface RedPacketRewardService {

    List<RedPacketReward> getRewardListByActiveId(Integer activityId);

    void update(Integer rewardId, Integer userId);
}
