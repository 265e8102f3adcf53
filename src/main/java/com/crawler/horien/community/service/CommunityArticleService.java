/*
 * Declares the community article operations: lookup by id, detailed lookup for a viewer, paged
 * listings of a user's articles, replies and likes, a list filtered by type and keyword, batch
 * deletion of articles, shares and replies, selective updates, and counter increments.
 */
package com.crawler.horien.community.service;

import com.crawler.horien.community.vo.CommunityArticleVo;
import com.crawler.horien.community.vo.LikeVo;
import com.crawler.horien.community.vo.MyReplyVo;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.mybatis.Page;

import java.util.List;

/**
 * 社区文章Service
 */
public interface CommunityArticleService {

	public CommunityArticle get(Long id);

	/**
	 * Takes both the article id and a user id, so the result can carry data tied to that user.
	 */
	public CommunityArticleVo find(Long id, Long userId);

	public void batchDelete(List<Long> id);

	public Page<CommunityArticle> findMyArticlePage(Page<CommunityArticle> page, Long userId);

	public Page<MyReplyVo> findMyReplyPage(Page<MyReplyVo> page, Long userId);

	public void batchDeleteShare(List<Integer> ids);

	public void batchDeleteReply(List<Integer> ids);

	public Page<LikeVo> findToLikePage(Page<LikeVo> page, Long userId);

	public Page<CommunityArticleVo> findList(Page<CommunityArticleVo> page, Long userId, Integer articleTypeId,
			String keyword);

	public void updateBySelective(CommunityArticle communityArticle);

	/**
	 * Adds number to the named counter field of article id.
	 */
	public void incr(Long id, String field, Integer number);

	public void incrVisitNum(Long id);

}
