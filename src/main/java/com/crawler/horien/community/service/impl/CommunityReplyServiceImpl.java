/*
 * A Spring service that delegates reply lookup and the target-user deletion update to
 * CommunityReplyDao. It fills the given page with the replies addressed to a user.
 */
package com.crawler.horien.community.service.impl;

import com.crawler.horien.community.service.CommunityReplyService;
import com.crawler.horien.dao.CommunityReplyDao;
import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.mybatis.Page;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 社区回复管理
 */
@Service
public class CommunityReplyServiceImpl implements CommunityReplyService {

	@Resource
	private CommunityReplyDao communityReplyDao;

	@Override
	public CommunityReply get(Long id) {
		return this.communityReplyDao.get(id);
	}

	@Override
	public void updateTargetUserDel(CommunityReply communityReply) {
		this.communityReplyDao.updateTargetUserDel(communityReply);

	}

	@Override
	public Page<CommunityReplyVo> findReplyMePage(Page<CommunityReplyVo> page, Long userId) {
		// Returns the same page object that was passed in, after its items are replaced with the
		// DAO's result.
		List<CommunityReplyVo> items = this.communityReplyDao.findReplyMePage(page, userId);
		page.setItems(items);
		return page;
	}
}
