/*
 * MyBatis mapper for user events, each keyed by user, event type, target type and target id.
 * UserEventServiceImpl delegates to it: it sets defaults before insert, copies paged results into
 * the caller's Page, and skips stats for an empty id list.
 */
package com.crawler.horien.user.dao;

import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.vo.UserEventStatsVo;
import com.crawler.horien.vo.UserEventVo;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface UserEventDao {

	/**
	 * Looks up one event by its primary key.
	 */
	UserEvent get(Long id);
	
	/**
	 * Looks up one event by the full user, type, target type and target id combination.
	 */
	UserEvent find(
		@Param("userId") Long userId,
		@Param("type") String type,
		@Param("targetType") String targetType,
		@Param("targetId") Long targetId
	);
	
	/**
	 * The service calls this only after setting the create time and clearing the
	 * target-user-deleted flag.
	 */
	void insert(UserEvent userEvent);
	
	void delete(UserEvent userEvent);
	
	/**
	 * Writes the target-user-deleted flag held on the given event.
	 */
	void updateTargetUserDel(UserEvent userEvent);
	
	List<UserEvent> findList(
		@Param("userId") Long userId,
		@Param("type") String type,
		@Param("targetType") String targetType
	);
	
	/**
	 * The limit value is handed to the mapper together with the filters.
	 */
	List<UserEventVo> findFullList(
		@Param("userId") Long userId,
		@Param("type") String type,
		@Param("targetType") String targetType,
		@Param("targetId") Long targetId,
		@Param("limit") Integer limit
	);
	
	/**
	 * The page object goes to the mapper with the filters, and the service stores the returned
	 * rows as that page's items.
	 */
	List<UserEventVo> findPage(
		@Param("page") Page<UserEventVo> page,
		@Param("userId") Long userId,
		@Param("type") String type,
		@Param("targetType") String targetType,
		@Param("targetId") Long targetId
	);
	
	//我收到的点赞
	List<UserEventVo> findLikeMePage(
		@Param("page") Page<UserEventVo> page,
		@Param("userId") Long userId
	);

	//分享我的(分页)
	List<UserEventVo> findShareMePage(
		@Param("page") Page<UserEventVo> page,
		@Param("userId") Long userId
	);
		
	//根据目标查询数量
	List<UserEventStatsVo> stats(
		@Param("type") String type,
		@Param("targetType") String targetType,
		@Param("targetIds") List<Long> targetIds
	);
	
	/**
	 * Takes the same kind of target-id list as stats plus a user id, but the service passes the
	 * list through without checking whether it is empty.
	 */
	List<Long> findTargetIdsIn(
		@Param("type") String type,
		@Param("targetType") String targetType,
		@Param("targetIds") List<Long> targetIds,
		@Param("userId") Long userId
	);
	
}
