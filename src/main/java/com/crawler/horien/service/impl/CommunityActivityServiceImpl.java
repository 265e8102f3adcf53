/*
 * Serves community activity pages: the activity with the viewer's vote count and enrolment, a
 * paged list of entries, and single-entry details with ranking and saved state. A Redis lock
 * window counts views at most once per IP and user. Entries of works type 0 get their
 * comma-separated works split into picList.
 */
package com.crawler.horien.service.impl;

import com.crawler.beans.Page;
import com.crawler.horien.common.Constant;
import com.crawler.horien.dao.CollectDao;
import com.crawler.horien.dao.CommunityActivityBallotDao;
import com.crawler.horien.dao.CommunityActivityDao;
import com.crawler.horien.dao.CommunityActivityUserDao;
import com.crawler.horien.model.Collect;
import com.crawler.horien.model.CommunityActivity;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.service.CommunityActivityService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.IpAddressUtils;
import com.crawler.utils.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommunityActivityServiceImpl implements CommunityActivityService {
    
    @Autowired
    private CommunityActivityDao communityActivityDao;
    @Autowired
    private CommunityActivityBallotDao communityActivityBallotDao;
    @Autowired
    private CommunityActivityUserDao communityActivityUserDao;
    @Autowired
    private CollectDao collectDao;

    /**
     * userId may be null for a guest. Then no vote count is set, and the enrolment check runs with
     * the activity id alone.
     */
    @Override
    public CommunityActivity get(Integer activityId, Long userId) {
        CommunityActivity ca = communityActivityDao.get(activityId);
        Map<String, Object> map = new HashMap<>();
        map.put("communityActivityId", activityId);
        if (userId != null) {
            map.put("userId", userId);
            ca.setMyBallot(communityActivityBallotDao.getTotalCount(map));
        }
        String ip = IpAddressUtils.getIpAddress(RequestUtils.getRequest());
        // tryLock succeeds only while the key is free, so repeat loads from one IP and user within
        // the 300 window add a single view. A null userId becomes the text "null" in the key, so
        // all guests on one IP share a key.
        if (RedisManager.tryLock(Constant.APP_ID + ":visit:community:activity:" + ip + "@" + userId, 300)) {
            //同一刷新不算
            communityActivityDao.updateLookNum(activityId);
        }
        //是否已经参加，判断依据时user表
        ca.setIsEnroll(communityActivityUserDao.checkIsEnroll(map));
        return ca;
    }

    @Override
    public Map<String, Object> getRule(Integer activityId) {
        CommunityActivity ca = communityActivityDao.get(activityId);
        Map<String, Object> map = new HashMap<>();
        map.put("rule", ca.getRule());
        return map;
    }

    /**
     * The total is counted before the paging keys are added, so the count query sees only the
     * filters; startIndex comes from page.getFirst().
     */
    @Override
    public Page<CommunityActivityUser> findPage(Integer activityId, Long userId, Page<CommunityActivityUser> page
            , Integer type, String keyword) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("userId", userId);
        map.put("type", type);
        map.put("keyword", keyword);
        Integer totalCount = communityActivityUserDao.getTotalCount(map);
        page.setTotalCount(totalCount);
        map.put("startIndex", page.getFirst());
        map.put("pageSize", page.getPageSize());
        List<CommunityActivityUser> list = communityActivityUserDao.findList(map);
        for (CommunityActivityUser ca : list) {
            setPicList(ca);
        }
        page.setItems(list);
        return page;
    }

    @Override
    public Integer getCountMyBallots(Long userId) {
        return communityActivityUserDao.getCountMyBallots(userId);
    }

    /**
     * Always leaves a non-null picList, which stays empty unless works type is 0 and works is not
     * blank; "a,b" yields [a, b].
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
     * Ranking is the entry's 1-based position in the getAllWorks order: index 2 gives "3", and no
     * match gives a fixed no-ranking text.
     */
    @Override
    public CommunityActivityUser getWorksDetail(Long worksId, Long userId) {
        CommunityActivityUser ca = communityActivityUserDao.get(worksId);
        setPicList(ca);
        List<CommunityActivityUser> list = communityActivityUserDao.getAllWorks(ca.getCommunityActivityId());
        Integer ranking = null;
        for (int i = 0; i < list.size(); i++) {
            if (ca.getId().equals(list.get(i).getId())) {
                ranking = i + 1;
            }
        }
        ca.setRanking(ranking == null ? "暂无排名" : ranking.toString());
        ca.setHasCollect(false);
        // Saved state is looked up only for a signed-in user, as a type 1 row, and it counts only
        // when that row is not soft-deleted.
        if (userId != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("id", ca.getId());
            map.put("isDel", 0);
            map.put("type", 1);
            Collect collect = collectDao.selectByGoodsIdAndUserId(map);
            if (collect != null && collect.getIsDel() == 0) {
                ca.setHasCollect(true);
            }
        }
        return ca;
    }

    /**
     * Calls the status DAO twice on one map, first with status 0 and then with status 1; the map
     * is changed in place between the calls, so that order is kept.
     */
    @Override
    public void checkCommunityActivityStatus() {
        Map<String, Object> map = new HashMap<>();
        map.put("status", 0);
        communityActivityDao.checkCommunityActivityStatus(map);
        map.put("status", 1);
        communityActivityDao.checkCommunityActivityStatus(map);
    }
    
}
