/*
 * Spring service over community messages that adds no logic of its own. Each method forwards its
 * argument unchanged to one CommunityMessageDao call and returns that result. Listing, inserting,
 * fetching by id, share and like counts, and the shared-article list are therefore shaped entirely
 * by the DAO's queries. The injected UserDao is never called here.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.CommunityMessageDao;
import com.crawler.horien.dao.UserDao;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityMessage;
import com.crawler.horien.service.CommunityMessageService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommunityMessageServiceImpl implements CommunityMessageService {
	@Autowired
	private CommunityMessageDao communityMessageDao;
	@Resource
	private UserDao userDao;

	@Override
	public List<CommunityMessage> getList(Long userId) {
		return communityMessageDao.getList(userId);
	}

	@Override
	public void addMessage(CommunityMessage communityMessage) {
		communityMessageDao.insert(communityMessage);
	}

	@Override
	public Integer shareCount(Long userId) {
		return communityMessageDao.getShareCount(userId);
	}

	@Override
	public Integer likeCount(Long userId) {
		return communityMessageDao.getLikeCount(userId);
	}

	/**
	 * The shared items come back as CommunityArticle objects even though they are fetched through
	 * the message DAO, so callers get articles rather than message rows.
	 */
	@Override
	public List<CommunityArticle> findShare(Long userId) {
		return communityMessageDao.findShare(userId);
	}

	@Override
	public CommunityMessage get(Long id) {
		return communityMessageDao.get(id);
	}

}
