package com.crawler.horien.service;

import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityMessage;

import java.util.List;

/**
 * shareCount and likeCount return boxed Integer rather than int. get takes a Long id despite its
 * parameter name.
 */
public interface CommunityMessageService {
    /**
     *  获取帖子消息
     * @param articleId
     * @return
     */
    List<CommunityMessage> getList(Long articleId);

    /**
     * 新增帖子分享
     * @param message
     */
    void addMessage(CommunityMessage message);

    /**
     * 分享数量
     * @param articleId
     */
    Integer shareCount(Long articleId);

    /**
     * 点赞数
     * @param articleId
     * @return
     */
    Integer likeCount(Long articleId);

    /**
     * 查询用户分享记录
     * @param userId
     * @return
     */
    List<CommunityArticle> findShare(Long userId);

    /**
     * 获取分享
     * @param parseLong
     * @return
     */
    CommunityMessage get(Long parseLong);



}
