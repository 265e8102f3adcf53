/*
 * Holds one of the user's replies together with the article it belongs to, for JSON output.
 * Getters fill in defaults: a deleted flag inferred from the article id, a zero user id, and the
 * official name and avatar when the user id is null or zero.
 */
package com.crawler.horien.community.vo;

import com.crawler.horien.common.Constant;
import com.crawler.waf.serializer.CustomDateSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

/**
 * 我的回复视图对象
 */
public class MyReplyVo {

	private Long articleId;
	
	private Long replyId;
	/**
	 * 文章标题
	 */
	private String articleTitle;

	/**
	 * 文章内容
	 */
	private String articleContent;

	/**
	 * 文章发布时间
	 */
	private Date articlePublishTime;

	/**
	 * 评论内容
	 */
	private String replyContent;
	/**
	 * 评论时间
	 */
	private Date replyTime;
	
	private Boolean articleDel;
	
	private Long userId;
	
	private String nickName;
	
	private String avatar;
	
	public Long getArticleId() {
		return articleId;
	}

	public void setArticleId(Long articleId) {
		this.articleId = articleId;
	}

	public Long getReplyId() {
		return replyId;
	}

	public void setReplyId(Long replyId) {
		this.replyId = replyId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	/**
	 * Dates go through CustomDateSerializer instead of the mapper's default date output.
	 */
	@JsonSerialize(using=CustomDateSerializer.class)
	public Date getArticlePublishTime() {
		return articlePublishTime;
	}

	public void setArticlePublishTime(Date articlePublishTime) {
		this.articlePublishTime = articlePublishTime;
	}

	@JsonSerialize(using=CustomDateSerializer.class)
	public Date getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(Date replyTime) {
		this.replyTime = replyTime;
	}

	
	/**
	 * An explicit flag wins. When it is unset, a missing article id means the article is treated
	 * as deleted. For example, an unset flag with article id 42 gives false, and with a null id
	 * gives true.
	 */
	public Boolean getArticleDel() {
		if(articleDel == null){
			if(articleId == null){
				return true;
			}
			return false;
		}
		return articleDel;
	}

	public void setArticleDel(Boolean articleDel) {
		this.articleDel = articleDel;
	}

	public Long getUserId() {
		// A null id is output as 0, and isOfficial treats it the same as 0.
		return userId == null ? 0 : userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		// Only null triggers the fallback, unlike CommunityArticleVo. An empty or blank nickname
		// is returned as it is.
		return nickName == null?(isOfficial()?Constant.OFFICIAL_NAME:""):nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar == null?(isOfficial()?Constant.OFFICIAL_AVATAR:""):avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 是否官方
	 * @return
	 */
	public boolean isOfficial(){
		return userId == null || userId == 0;
	}
	
}
