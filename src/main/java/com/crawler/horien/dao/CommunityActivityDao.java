/*
 * Reads community activities by Integer id and issues per-activity updates named for look, join
 * and ballot counts; checkCommunityActivityStatus takes its inputs from a map.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CommunityActivity;

import java.util.Map;

/**
 * 社区活动DAO
 *
 */
public interface CommunityActivityDao {

	CommunityActivity get(Integer id);

	void updateLookNum(Integer id);

	CommunityActivity getInfoById(Integer activityId);

	void updateJoinNum(Integer id);

	void updateBallotNum(Integer id);

	void checkCommunityActivityStatus(Map<String, Object> map);
	
}
