/*
 * A Spring service that passes like queries straight to CommunityLikeDao. findPage stores the
 * DAO's items in the given page and returns that same page.
 */
package com.crawler.horien.community.service.impl;

import com.crawler.horien.community.service.CommunityLikeService;
import com.crawler.horien.dao.CommunityLikeDao;
import com.crawler.horien.vo.CommunityLikeVo;
import com.crawler.mybatis.Page;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 社区点赞 Service
 */
@Service
public class CommunityLikeServiceImpl implements CommunityLikeService {

	@Resource
	private CommunityLikeDao communityLikeDao;

	@Override
	public List<CommunityLikeVo> findList(Long userId, Long articleId, Integer limit) {
		return this.communityLikeDao.findList(userId, articleId, limit);
	}

	@Override
	public Page<CommunityLikeVo> findPage(Page<CommunityLikeVo> page, Long userId, Long articleId) {
		// The DAO receives the page together with the filters, and its result becomes the page's
		// items.
		List<CommunityLikeVo> items = this.communityLikeDao.findPage(page, userId, articleId);
		page.setItems(items);
		return page;
	}

}
