/*
 * Declares like lookups filtered by user and article, either as a list capped by a limit or as a
 * page.
 */
package com.crawler.horien.community.service;

import com.crawler.horien.vo.CommunityLikeVo;
import com.crawler.mybatis.Page;

import java.util.List;

/**
 * 社区点赞 Service
 */
public interface CommunityLikeService {

	public List<CommunityLikeVo> findList(Long userId, Long articleId, Integer limit);

	public Page<CommunityLikeVo> findPage(Page<CommunityLikeVo> page, Long userId, Long articleId);

}
