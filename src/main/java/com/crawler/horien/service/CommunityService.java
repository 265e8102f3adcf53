/*
 * Declares community article, reply and share operations. List queries take parameter maps, while
 * writes take DTOs: savaArticle returns a CommunityArticle entity and savaArticleReply returns a
 * CommunityReplyDto. Lookups mix id types, with findById taking a String while getArticle,
 * viewCount and the per-user queries take Longs.
 */
package com.crawler.horien.service;

import com.crawler.horien.dto.CommunityArticleDto;
import com.crawler.horien.dto.CommunityReplyDto;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.model.CommunityRule;
import com.crawler.horien.vo.CommunityArticleVo;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.horien.vo.CommunityTypeVo;

import java.util.List;
import java.util.Map;

public interface CommunityService {

    /**
     * 根据文章id查询文章
     *
     * @param articleId
     * @return
     */
    CommunityArticleVo getArticle(Long articleId,Long userId);

    /**
     * The map's keys are read by the implementation; this interface fixes none.
     */
    List<CommunityTypeVo> findCommunityTypeList(Map<String, Object> params);

    List<CommunityArticleVo> findArticleList(Map<String, Object> params);

    /**
     * Returns a CommunityArticle entity, not the DTO it was given.
     */
    CommunityArticle savaArticle(CommunityArticleDto communityArticleDto);

    List<CommunityReplyVo> findArticleReplyList(Map<String, Object> params);

    /**
     * Returns the same CommunityReplyDto type it receives.
     */
    CommunityReplyDto savaArticleReply(CommunityReplyDto communityReplyDto);

    /**
     * Unlike savaArticle, returns nothing to the caller.
     */
    void updateArticle(CommunityArticleDto communityArticleDto);

    /**
     * Returns the same CommunityArticleVo type as findArticleList, filtered by a parameter map.
     */
    List<CommunityArticleVo> findArticleLikeList(Map<String, Object> params);

    /**
     * Takes the article id as a String, whereas getArticle takes a Long.
     */
    CommunityArticle findById(String articleId);

    /**
     *  更新分享数量
     * @param articleId
     */
    void updateShareNum(Long articleId);

    /**
     * 获取社区规则
     * @return
     */
    CommunityRule getRule();

    /**
     * 查看数量
     * @return
     */
    Integer viewCount(Long articleId);

    /**
     * 文章数量
     * @return
     */
    Integer articleCount(Long uesrId);

    /**
     * 用户文章
     * @param userId
     * @return
     */
    List<CommunityArticle> findArticleListByUserId(Long userId);

    /**
     * 用户文章
     * @param userId
     * @return
     */
    List<CommunityReply> findReplyArticleList(Long userId);

    /**
     * 文章评论
     * @param userId
     * @return
     */
    List<CommunityArticle> findReplyArticleListByUserId(Long userId,String content);

    /**
     * 获取评论详情
     * @param i
     */
    List<CommunityReply> findReply(Long i);

    /**
     * 查询用户分享
     * @param userId
     * @param tag
     * @return
     */
    List<CommunityArticle> findShareArticleListByUserId(Long userId, String tag);
}
