/*
 * Mapper for community messages keyed by the current user's id. It lists and inserts messages,
 * counts shares and likes, lists shared articles, and fetches or deletes a single message. delete
 * takes both the message id and the user id as named parameters.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityMessage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 社区消息DAO
 */
public interface CommunityMessageDao {

    List<CommunityMessage> getList(@Param("userId") Long currentUserId);

    void insert(CommunityMessage msg);

    Integer getShareCount(@Param("userId") Long currentUserId);

    Integer getLikeCount(@Param("userId") Long currentUserId);

    List<CommunityArticle> findShare(@Param("userId") Long currentUserId);

	/**
	 * 获取单个消息
	 */
	CommunityMessage get(Long messageId);

	/**
	 * 删除消息
	 */
	void delete(@Param("id") Long messageId, @Param("userId") Long currentUserId);
	
}
