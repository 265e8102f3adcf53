package com.crawler.horien.service;

import com.crawler.horien.dto.ActivityUserDto;
import com.crawler.horien.model.CommunityActivityUser;

import java.util.List;

/**
 * checkNotEnroll returns a boxed Boolean. The enrol check, insert and works lookups all identify
 * the user by a Long userId.
 */
public interface CommunityActivityUserService {


    /**
     * 返回未报名或者拒绝报名
     * @param activityId 活动id
     * @return
     */
    Boolean checkNotEnroll(Integer activityId,Long userId);


    /**
     * 插入活动用户信息
     * @param dto
     * @param userId
     */
    void insert(ActivityUserDto dto, Long userId);

    /**
     * 获取我的作品
     * @param userId
     * @return
     */
    List<CommunityActivityUser> getMyWorks(Long userId);

    /**
     *  获取我的作品数量
     * @param userId
     * @return
     */
    Integer getMyWorksNum(Long userId);

}
