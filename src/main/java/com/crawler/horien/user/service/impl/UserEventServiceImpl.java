/*
 * Implements user-event operations by delegating to UserEventDao. On top of that it sets insert
 * defaults, copies query results into the caller's Page, returns early from stats on an empty id
 * list, and reshapes stats rows into a map.
 */
package com.crawler.horien.user.service.impl;

import com.crawler.horien.user.dao.UserEventDao;
import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.user.service.UserEventService;
import com.crawler.horien.vo.UserEventStatsVo;
import com.crawler.horien.vo.UserEventVo;
import com.crawler.mybatis.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserEventServiceImpl implements UserEventService {

	@Autowired
	private UserEventDao userEventDao;

	@Override
	public UserEvent get(Long id) {
		return userEventDao.get(id);
	}

	@Override
	public UserEvent find(Long userId, String type, String targetType, Long targetId) {
		return userEventDao.find(userId, type, targetType, targetId);
	}

	@Override
	public void save(UserEvent userEvent) {
		// These defaults always overwrite the caller's values, so any create time or deleted flag
		// set before save is discarded.
		userEvent.setCreateTime(new Date());
		userEvent.setTargetUserDel(false);
		userEventDao.insert(userEvent);
	}

	@Override
	public void delete(UserEvent userEvent) {
		userEventDao.delete(userEvent);
	}

	@Override
	public void updateTargetUserDel(UserEvent userEvent) {
		userEventDao.updateTargetUserDel(userEvent);
	}

	@Override
	public List<UserEvent> findList(Long userId, String type, String targetType) {
		return userEventDao.findList(userId, type, targetType);
	}

	@Override
	public List<UserEventVo> findFullList(Long userId, String type, String targetType, Long targetId, Integer limit) {
		return userEventDao.findFullList(userId, type, targetType, targetId, limit);
	}

	@Override
	public Page<UserEventVo> findPage(Page<UserEventVo> page, Long userId, String type, String targetType,Long targetId) {
		// The caller's page object is handed to the mapper, then filled with the returned rows and
		// returned; no new Page is created.
		List<UserEventVo> items = userEventDao.findPage(page, userId, type, targetType, targetId);
		page.setItems(items);
		return page;
	}
	
	@Override
	public Page<UserEventVo> findLikeMePage(Page<UserEventVo> page, Long userId) {
		List<UserEventVo> items = userEventDao.findLikeMePage(page, userId);
		page.setItems(items);
		return page;
	}
	
	@Override
	public Page<UserEventVo> findShareMePage(Page<UserEventVo> page, Long userId) {
		List<UserEventVo> items = userEventDao.findShareMePage(page, userId);
		page.setItems(items);
		return page;
	}

	@Override
	public List<UserEventStatsVo> stats(String type, String targetType, List<Long> targetIds) {
		// An empty id list returns an empty list without querying; a null list throws
		// NullPointerException here.
		if(targetIds.size() == 0) {
			return new ArrayList<UserEventStatsVo>();
		}
		return userEventDao.stats(type, targetType, targetIds);
	}

	@Override
	public Map<Long, Integer> statsMap(String type, String targetType, List<Long> targetIds) {
		// Goes through stats, so the empty-list guard also applies here.
		List<UserEventStatsVo> list = stats(type, targetType, targetIds);
		Map<Long, Integer> statsMap = new HashMap<Long, Integer>();
		// If two rows share a target id, the later one wins; for example, rows (5,3) then (5,4)
		// leave 5 mapped to 4.
		for(UserEventStatsVo item : list) {
			statsMap.put(item.getTargetId(), item.getNum());
		}
		return statsMap;
	}
	
	@Override
	public List<Long> findTargetIdsIn(String type, String targetType, List<Long> targetIds, Long userId) {
		// Unlike stats, there is no empty-list guard here, so the list reaches the mapper as
		// given.
		return userEventDao.findTargetIdsIn(type, targetType, targetIds, userId);
	}
	
}
