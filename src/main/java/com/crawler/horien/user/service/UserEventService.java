/*
 * Service contract for recording, removing and querying user events against targets, including
 * paged listings and per-target counts.
 */
package com.crawler.horien.user.service;

import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.vo.UserEventStatsVo;
import com.crawler.horien.vo.UserEventVo;
import com.crawler.mybatis.Page;

import java.util.List;
import java.util.Map;

public interface UserEventService {

	UserEvent get(Long id);
	
	UserEvent find(
		Long userId,
		String type,
		String targetType,
		Long targetId
	);
	
	/**
	 * The implementation sets the current time and clears the target-user-deleted flag before
	 * inserting, so callers need not set either.
	 */
	void save(UserEvent userEvent);
	
	void delete(UserEvent userEvent);
	
	void updateTargetUserDel(UserEvent userEvent);
	
	List<UserEvent> findList(
		Long userId,
		String type,
		String targetType
	);
	
	List<UserEventVo> findFullList(
		Long userId,
		String type,
		String targetType,
		Long targetId,
		Integer limit
	);
	
	/**
	 * Returns the same Page instance that was passed in, with its items replaced by the query
	 * result.
	 */
	Page<UserEventVo> findPage(
		Page<UserEventVo> page,
		Long userId,
		String type,
		String targetType,
		Long targetId
	);
	
	//我收到的点赞
	Page<UserEventVo> findLikeMePage(
		Page<UserEventVo> page,
		Long userId
	);

	//分享我的(分页)
	Page<UserEventVo> findShareMePage(
		Page<UserEventVo> page,
		Long userId
	);
	
	//根据目标查询数量
	List<UserEventStatsVo> stats(
		String type,
		String targetType,
		List<Long> targetIds
	);
	
	/**
	 * Keys each count by target id. Targets with no stats row are absent from the map rather than
	 * mapped to zero, and an empty id list gives an empty map.
	 */
	Map<Long, Integer> statsMap(
		String type,
		String targetType,
		List<Long> targetIds
	);
	
	List<Long> findTargetIdsIn(
		String type,
		String targetType,
		List<Long> targetIds,
		Long userId
	);
	
}
