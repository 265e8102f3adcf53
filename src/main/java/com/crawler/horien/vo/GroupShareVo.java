/*
 * Describes one opened group for sharing. It holds the activity and group-result ids, goods name
 * and image, required and current person counts, score and price, open and join counts, and the
 * opening, activity begin and activity end times. It also holds the opener's user id, nickname,
 * login name and portrait, the original and points prices, a state and the JoinUserVo list of
 * joined users. It is a plain holder: currentPerson is not derived from joinUserList and the three
 * times are not checked against each other, so callers must fill them consistently. Prices, score
 * and counts are Strings, as in GroupOrderVo.
 */
package com.crawler.horien.vo;

import java.util.Date;
import java.util.List;

public class GroupShareVo {
    /** 精确活动商品id */
    private Integer groupActivityId;

    /** 活动开团id */
    private Integer groupResultId;

    /** 商品名 */
    private String goodsName;

    /** 商品图片 */
    private String indexPhoto;

    /** 需要人数 */
    private Integer needPerson;

    /** 当前成团人数 */
    private Integer currentPerson;

    /** 花费积分 */
    private String groupScore;

    /** 花费金额 */
    private String groupPrice;

    /** 开团数量 */
    private String successCount;

    /** 参团数量 */
    private String joinCount;

    /** 开团时间 */
    private Date createTime;

    /** 精确活动开始时间 */
    private Date beginTime;

    /** 精确活动结束时间 */
    private Date endTime;

    /** 开团用户id */
    private Long userId;

    /** 开团用户昵称 */
    private String nickName;

    /** 用户登录名 */
    private String loginName;

    /** 用户头像 */
    private String portrait;

    /** 活动商品原价 */
    private String realPrice;

    /** 积分商城价格 */
    private String realPoints;

    /**
     * A boxed state with no default, so it reads null until set.
     */
    private Integer state;

    /** 参团用户列表 */
    private List<JoinUserVo> joinUserList;

    /**
     * The price is returned as stored text, so any numeric formatting happens in the caller.
     */
    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getRealPoints() {
        return realPoints;
    }

    public void setRealPoints(String realPoints) {
        this.realPoints = realPoints;
    }

    /**
     * The portrait is returned as stored, with no fallback for null as CommunityArticleVo has.
     */
    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * currentPerson is set on its own and is not recounted from joinUserList when that list
     * changes.
     */
    public Integer getCurrentPerson() {
        return currentPerson;
    }

    public void setCurrentPerson(Integer currentPerson) {
        this.currentPerson = currentPerson;
    }

    public Integer getGroupActivityId() {
        return groupActivityId;
    }

    public Integer getGroupResultId() {
        return groupResultId;
    }

    public void setGroupResultId(Integer groupResultId) {
        this.groupResultId = groupResultId;
    }

    public void setGroupActivityId(Integer groupActivityId) {
        this.groupActivityId = groupActivityId;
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

    public Integer getNeedPerson() {
        return needPerson;
    }

    public void setNeedPerson(Integer needPerson) {
        this.needPerson = needPerson;
    }

    public String getGroupScore() {
        return groupScore;
    }

    public void setGroupScore(String groupScore) {
        this.groupScore = groupScore;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    public String getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(String successCount) {
        this.successCount = successCount;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(String joinCount) {
        this.joinCount = joinCount;
    }

    /**
     * createTime, beginTime and endTime are mutable java.util.Date objects returned as the stored
     * instance, so changing one through a getter also changes this object.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Because loginName has a public getter, bean-based serializers write it next to nickName.
     */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * The list reference is stored and returned as given, so adding to the returned list adds to
     * this object's joined users.
     */
    public List<JoinUserVo> getJoinUserList() {
        return joinUserList;
    }

    public void setJoinUserList(List<JoinUserVo> joinUserList) {
        this.joinUserList = joinUserList;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
