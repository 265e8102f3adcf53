/*
 * Declares reply lookup by id, an update of a reply's target-user deletion state, and a page of
 * replies addressed to a user.
 */
package com.crawler.horien.community.service;

import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.mybatis.Page;

/**
 * 社区回复管理
 */
public interface CommunityReplyService {

	public CommunityReply get(Long id);

	public void updateTargetUserDel(CommunityReply communityReply);

	public Page<CommunityReplyVo> findReplyMePage(Page<CommunityReplyVo> page, Long userId);

}
