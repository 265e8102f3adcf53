/*
 * Holds one record's fields in mutable form, read and written only through plain getters and
 * setters, with no derived values or checks. Counts and ids are boxed Integers and the start time
 * is a Date, so each reads null until set. A nested LuckyUser is kept by reference, and the delay
 * and location fields are free strings. Any rule tying the counts together, such as how many have
 * joined compared with the total, must be kept by whoever fills the object.
 */
package com.crawler.horien.vo;

import java.util.Date;

public class OneScoreVo {
    private Integer oneScoreId;
    private Integer oneScoreIssueId;
    private Integer goodsId;

    private String goodsName;
    private String indexPhoto;
    private String goodsPhoto;
    private String detail;

    /**
     * Each count is null until set, and nothing here relates joinPerson to totalPerson or
     * issueNumber to totalIssue, so a value like joinPerson 12 with totalPerson 10 is stored as
     * given.
     */
    private Integer issueNumber;
    private Integer totalPerson;
    private Integer joinPerson;
    private Integer payScore;
    private Integer totalIssue;

    /**
     * The Date is stored and returned by reference, so changes to it through either side show up
     * in this object.
     */
    private Date beginTime;
    private Integer state;

    /**
     * Stored as given, without the trimming that HelpVo applies to needMoney and needScore.
     */
    private String province ;
    private String city;
    private String country;

    /**
     * These are separate from oneScoreIssueId and issueNumber; setting one pair leaves the other
     * unchanged, since no setter touches more than its own field.
     */
    private Integer newIssueId;
    private Integer newIssueNum;
    
    /**
     * Null until set; when present, its getTotalBuy reads 0 for an unset total, so code reading
     * the count through it need not test for null.
     */
    private LuckyUser luckyUser;
    
    private Integer selfJoinNumber;
    
    /**
     * Held as a String with no parsing or format check, so any numeric use needs conversion by the
     * caller.
     */
    private String delay;

    public String getDetail() {
		return detail;
	}


	public void setDetail(String detail) {
		this.detail = detail;
	}


	public Integer getNewIssueId() {
        return newIssueId;
    }

    public void setNewIssueId(Integer newIssueId) {
        this.newIssueId = newIssueId;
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

    public Integer getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIndexPhoto() {
        return indexPhoto;
    }

    public void setIndexPhoto(String indexPhoto) {
        this.indexPhoto = indexPhoto;
    }

    public String getGoodsPhoto() {
        return goodsPhoto;
    }

    public void setGoodsPhoto(String goodsPhoto) {
        this.goodsPhoto = goodsPhoto;
    }

    public Integer getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(Integer issueNumber) {
        this.issueNumber = issueNumber;
    }

    public Integer getTotalPerson() {
        return totalPerson;
    }

    public void setTotalPerson(Integer totalPerson) {
        this.totalPerson = totalPerson;
    }

    public Integer getJoinPerson() {
        return joinPerson;
    }

    public void setJoinPerson(Integer joinPerson) {
        this.joinPerson = joinPerson;
    }

    public Integer getPayScore() {
        return payScore;
    }

    public void setPayScore(Integer payScore) {
        this.payScore = payScore;
    }

    public Integer getTotalIssue() {
        return totalIssue;
    }

    public void setTotalIssue(Integer totalIssue) {
        this.totalIssue = totalIssue;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

	public LuckyUser getLuckyUser() {
		return luckyUser;
	}

	public void setLuckyUser(LuckyUser luckyUser) {
		this.luckyUser = luckyUser;
	}


	public String getDelay() {
		return delay;
	}


	public void setDelay(String delay) {
		this.delay = delay;
	}


	public Integer getNewIssueNum() {
		return newIssueNum;
	}


	public void setNewIssueNum(Integer newIssueNum) {
		this.newIssueNum = newIssueNum;
	}


	public Integer getSelfJoinNumber() {
		return selfJoinNumber;
	}


	public void setSelfJoinNumber(Integer selfJoinNumber) {
		this.selfJoinNumber = selfJoinNumber;
	}

}
