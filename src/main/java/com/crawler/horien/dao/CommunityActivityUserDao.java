/*
 * Mapper for users' entries in community activities. It saves an entry, fetches one by Long id,
 * counts enrolments and totals from a parameter map, and lists entries per user or per activity.
 * Ballot-related calls report a user's remaining ballots and update the ballot value of one entry.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CommunityActivityUser;

import java.util.List;
import java.util.Map;

/**
 * 社区活动用户DAO
 *
 */
public interface CommunityActivityUserDao {

	/**
	 * 保存
	 */
	void insert(CommunityActivityUser communityActivityUser);

	CommunityActivityUser get(Long id);

	Integer getEnrollCount(Map<String, Object> map);
	

	Integer getTotalCount(Map<String, Object> map);

	List<CommunityActivityUser> findList(Map<String, Object> map);

	/**
	 * 查询我还剩多少票
	 */
	Integer getCountMyBallots(Long userId);

	/**
	 * 查询自己的作品
	 */
	List<CommunityActivityUser> getMyWorks(Long userId);

	/**
	 * 获取所有作品
	 */
	List<CommunityActivityUser> getAllWorks(Integer activityId);

	/**
	 * 修改某个作品的ballotNum
	 */
	void updateBallot(Long activityForm);

	Integer checkIsEnroll(Map<String, Object> map);
	
}
