/*
 * A Spring service that carries out article operations by delegating to injected DAOs. Each paged
 * finder hands the page to the DAO, stores the returned items in that same page, and returns it.
 * The batch deletes take the current user id from UcManager. Articles and replies are fetched
 * first and changed only when that user owns them. Shares are passed to the message DAO with the
 * user id.
 */
package com.crawler.horien.community.service.impl;

import com.crawler.horien.community.service.CommunityArticleService;
import com.crawler.horien.community.vo.CommunityArticleVo;
import com.crawler.horien.community.vo.LikeVo;
import com.crawler.horien.community.vo.MyReplyVo;
import com.crawler.horien.dao.CommunityArticleDao;
import com.crawler.horien.dao.CommunityLikeDao;
import com.crawler.horien.dao.CommunityMessageDao;
import com.crawler.horien.dao.CommunityReplyDao;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityReply;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CommunityArticleServiceImpl implements CommunityArticleService {

	@Resource
	private CommunityArticleDao communityArticleDao;
	@Resource
	private CommunityReplyDao communityReplyDao;
	@Resource
	private CommunityLikeDao communityLikeDao;
	@Resource
	CommunityMessageDao communityMessageDao;

	@Override
	public CommunityArticle get(Long id) {
		// Unboxing with longValue throws NullPointerException on a null id before the DAO is
		// called.
		return communityArticleDao.selectByPrimaryKey(id.longValue());
	}

	@Override
	public CommunityArticleVo find(Long id, Long userId) {
		return communityArticleDao.find(id, userId);
	}

	@Override
	public void batchDelete(List<Long> id) {
		// An empty list does nothing, while a null user id fails on the equals call for the first
		// item.
		Long userId = UcManager.getLongUserId();
		for (Long i : id) {
			CommunityArticle ca = this.get(i);
			// Ids owned by other users are skipped silently, and a matching article is deleted
			// through deleteByLogic.
			if (userId.equals(ca.getArticleUserId())) {
				this.communityArticleDao.deleteByLogic(i.longValue());
			}
		}
	}

	@Override
	public Page<CommunityArticle> findMyArticlePage(Page<CommunityArticle> page, Long userId) {
		List<CommunityArticle> items = this.communityArticleDao.findMyArticlePage(page, userId);
		page.setItems(items);
		return page;
	}

	@Override
	public Page<MyReplyVo> findMyReplyPage(Page<MyReplyVo> page, Long userId) {
		List<MyReplyVo> items = this.communityArticleDao.findMyReplyPage(page, userId);
		page.setItems(items);
		return page;
	}

	@Override
	public void batchDeleteShare(List<Integer> ids) {
		Long userId = UcManager.getLongUserId();
		for (Integer id : ids) {
			// Ownership is not checked here; the DAO gets both the share id and the current user
			// id.
			this.communityMessageDao.delete(id.longValue(), userId);
		}

	}

	@Override
	public void batchDeleteReply(List<Integer> ids) {
		Long userId = UcManager.getLongUserId();
		for (Integer id : ids) {
			CommunityReply reply = this.communityReplyDao.get(id.longValue());
			if (userId.equals(reply.getUserId())) {
				// The reply row is kept and only flagged as deleted.
				reply.setIsDel(true);
				this.communityReplyDao.updateByPrimaryKeySelective(reply);
			}
		}
	}

	@Override
	public Page<LikeVo> findToLikePage(Page<LikeVo> page, Long userId) {
		List<LikeVo> items = this.communityArticleDao.findToLikePage(page, userId);
		page.setItems(items);
		return page;
	}

	@Override
	public Page<CommunityArticleVo> findList(Page<CommunityArticleVo> page, Long userId, Integer articleTypeId,
			String keyword) {
		List<CommunityArticleVo> items = this.communityArticleDao.findList(page, userId, articleTypeId, keyword);
		page.setItems(items);
		return page;
	}

	@Override
	public void updateBySelective(CommunityArticle communityArticle) {
		this.communityArticleDao.updateBySelective(communityArticle);

	}

	@Override
	public void incr(Long id, String field, Integer number) {
		this.communityArticleDao.incr(id, field, number);
	}

	@Override
	public void incrVisitNum(Long id) {
		// Passes the column name visit_num with a step of 1, so each call adds one visit.
		this.incr(id, "visit_num", 1);
	}

}
