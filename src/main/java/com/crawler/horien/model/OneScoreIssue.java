/*
 * Plain bean for one numbered issue of a one-score item. It holds the lucky number, the lucky
 * order, the winning user, integer state and deletion codes, creation, update and delay times, and
 * a jiashuju value. Only the luckNumber setter changes its input; every other setter stores its
 * value as given.
 */
package com.crawler.horien.model;

import java.util.Date;

public class OneScoreIssue {

	private Integer oneScoreIssueId;
	private Integer oneScoreId;
	private Integer issueNumber;
	private String luckNumber;
	private String luckyOrder;
	/**
	 * The Date setters store the caller's object and the getters return it, so mutating a
	 * passed-in Date changes this issue as well.
	 */
	private Date createTime;
	private Date updateTime;
	/**
	 * The state and isDel values are plain Integer codes; this class checks neither.
	 */
	private Integer state;
	private Integer isDel;
	/**
	 * The user id is a Long, while the other ids are Integer.
	 */
	private Long userId;
	private Integer jiashuju;
	private Date delayTime;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getOneScoreIssueId() {
		return oneScoreIssueId;
	}

	public void setOneScoreIssueId(Integer oneScoreIssueId) {
		this.oneScoreIssueId = oneScoreIssueId;
	}

	public Integer getOneScoreId() {
		return oneScoreId;
	}

	public void setOneScoreId(Integer oneScoreId) {
		this.oneScoreId = oneScoreId;
	}

	public Integer getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(Integer issueNumber) {
		this.issueNumber = issueNumber;
	}

	public String getLuckNumber() {
		return luckNumber;
	}

	public void setLuckNumber(String luckNumber) {
		// Trims surrounding whitespace and keeps null as null, so " 10086 " is stored as "10086";
		// luckyOrder, by contrast, is stored untrimmed.
		this.luckNumber = luckNumber == null ? null : luckNumber.trim();
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getIsDel() {
		return isDel;
	}

	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}

	public String getLuckyOrder() {
		return luckyOrder;
	}

	public void setLuckyOrder(String luckyOrder) {
		this.luckyOrder = luckyOrder;
	}

	public Integer getJiashuju() {
		return jiashuju;
	}

	public void setJiashuju(Integer jiashuju) {
		this.jiashuju = jiashuju;
	}

	public Date getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(Date delayTime) {
		this.delayTime = delayTime;
	}

}
