/*
 * Handles users entering community activities: checking whether a user has entered, adding an
 * entry, and listing or counting a user's own works. insert refuses activities with status 0 or 2,
 * raises the activity's join count, then stores the new entry numbered with that count.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.CommunityActivityDao;
import com.crawler.horien.dao.CommunityActivityUserDao;
import com.crawler.horien.dto.ActivityUserDto;
import com.crawler.horien.model.CommunityActivity;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.service.CommunityActivityUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommunityActivityUserServiceImpl implements CommunityActivityUserService {

    @Autowired
    private CommunityActivityUserDao communityActivityUserDao;
    @Autowired
    private CommunityActivityDao communityActivityDao;

    /**
     * True only when the enrolment count for this activity and user is 0.
     */
    @Override
    public Boolean checkNotEnroll(Integer activityId, Long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("communityActivityId", activityId);
        params.put("userId", userId);
        Integer count = communityActivityUserDao.getEnrollCount(params);
        return count == 0;
    }

    @Override
    @Transactional
    public void insert(ActivityUserDto dto, Long userId) {
        CommunityActivity ca = communityActivityDao.getInfoById(dto.getActivityId());
        // Only statuses 0 and 2 are refused, each with its own message; any other status value
        // lets the entry through.
        if (ca.getStatus().equals(0)) {
            throw new RuntimeException("活动尚未开始，敬请期待");
        }
        if (ca.getStatus().equals(2)) {
            throw new RuntimeException("您来晚了哦，活动已经结束了");
        }
        // The join count is raised first, which holds the activity row until commit. The entry's
        // number is the joinNumber read back after updateJoinNum: 41 gives 42.
        communityActivityDao.updateJoinNum(dto.getActivityId());
        // The reload also supplies the activity's worksType, which the new entry copies.
        ca = communityActivityDao.getInfoById(dto.getActivityId());
        CommunityActivityUser cu = new CommunityActivityUser(userId, dto.getActivityId(), ca.getJoinNumber()
                , ca.getWorksType(), dto.getWorks(), dto.getDescription(), dto.getName(), dto.getPhone(), dto.getAddressId());
        // The entry is inserted after the activity's join count is raised, both in one
        // transaction.
        communityActivityUserDao.insert(cu);
    }

    @Override
    public List<CommunityActivityUser> getMyWorks(Long userId) {
        List<CommunityActivityUser> list = communityActivityUserDao.getMyWorks(userId);
        for (CommunityActivityUser ca : list) {
            setPicList(ca);
        }
        return list;
    }

    /**
     * Follows the same rule as the activity service: picList stays empty unless works type is 0
     * and works is non-blank, in which case works splits on commas.
     */
    private void setPicList(CommunityActivityUser ca) {
        ca.setPicList(new ArrayList<>());
        if (ca.getWorksType() != null && ca.getWorksType().equals(0) && StringUtils.isNotBlank(ca.getWorks())) {
            String[] arr = ca.getWorks().split(",");
            for (String string : arr) {
                ca.getPicList().add(string);
            }
        }
    }

    /**
     * Uses the same getTotalCount query as the activity entry list, limited to this user's own
     * works.
     */
    @Override
    public Integer getMyWorksNum(Long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        //作品范围类型（0:社区,1:我的作品,2:我喜欢）
        params.put("type", 1);
        return communityActivityUserDao.getTotalCount(params);
    }
    
}
