package com.crawler.horien.service;

import com.crawler.beans.Page;
import com.crawler.horien.model.CommunityActivity;
import com.crawler.horien.model.CommunityActivityUser;

import java.util.Map;

/**
 * Activity ids are Integer, while user and works ids are Long. getCountMyBallots takes only a user
 * id and no activity id, so its count is not scoped to one activity.
 */
public interface CommunityActivityService {
    /**
      *  获取活动详情
     * @param activityId
     * @param userId
     */
    CommunityActivity get(Integer activityId, Long userId);

    /**
     * 获取活动规则
     * @param activityId
     * @return
     */
    Map<String,Object> getRule(Integer activityId);

    /**
     * 获取活动作品
     * @param activityId
     * @param userId
     * @param page
     * @param sort 排序类别 0创建时间 1.票1数
     * @param userName
     */
    Page<CommunityActivityUser> findPage(Integer activityId, Long userId, Page<CommunityActivityUser> page, Integer sort, String userName);

    /**
     * 获取当前投票票数
     */
   Integer getCountMyBallots(Long userId);

    /**
     * 获取作品详情
     * @param worksId 用户活动表id
     */
    CommunityActivityUser getWorksDetail(Long worksId, Long userId);

    /**
     *  校验社区活动的状态
     * @return void
     */
    void checkCommunityActivityStatus();

}
