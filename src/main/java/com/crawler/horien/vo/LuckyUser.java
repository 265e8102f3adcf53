/*
 * One mutable record joining an Integer issue id with a Long user id, name and portrait strings, a
 * purchase total, a Date and a lucky number string, read and written through plain accessors.
 */
package com.crawler.horien.vo;

import java.util.Date;

public class LuckyUser {

    private Integer oneScoreIssueId;

    /**
     * userId is a Long here, while HelpVo holds its userId as an Integer, so copying between them
     * needs a conversion.
     */
    private Long userId;

    private String nickName;
    
    private String loginName;
    
    private String portrait;

    private Integer totalBuy;

    private Date createTime;

    private String luckyNum;

    public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
    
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Never returns null: an unset or null totalBuy reads as 0, so callers may unbox it directly,
     * though the field itself still holds null.
     */
    public Integer getTotalBuy() {
        return totalBuy == null ? 0 : totalBuy;
    }

    public void setTotalBuy(Integer totalBuy) {
        this.totalBuy = totalBuy;
    }

    /**
     * Returns the stored Date itself, so mutating it alters this record's time.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getLuckyNum() {
        return luckyNum;
    }

    public void setLuckyNum(String luckyNum) {
        this.luckyNum = luckyNum;
    }

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
