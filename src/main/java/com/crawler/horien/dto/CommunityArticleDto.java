/*
 * Holds one community article for transfer: ids and text as strings, counters as nullable
 * Integers, and the article's photos as a fastjson JSONArray. Getters and setters store and return
 * the values as given, with no trimming or checks.
 */
package com.crawler.horien.dto;

import com.alibaba.fastjson.JSONArray;

public class CommunityArticleDto {


    /**
     * The id is a String, not a number, so callers comparing ids need equals rather than ==.
     */
    private String  communityArticleId;//文章id

    private String articleTitle;//文章title

    private String articleContent;//文章content

    private String articleType;

    /**
     * The stored JSONArray is shared, not copied, so changes made through the getter's result
     * alter this object's photos.
     */
    private JSONArray photoJson;//详情文章所包含的json 照片

    /**
     * Held as a String, whereas LuckyDto keeps userId as a Long, so moving a value between them
     * needs parsing.
     */
    private String articleUserId;

    /**
     * These boxed Integer counters are null until set, so unboxing them for arithmetic before a
     * setter runs throws NullPointerException.
     */
    private Integer visitNum;//浏览量

    private Integer shareNum;//分享量

    private String articleUserPortrait;//文章的用户头像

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

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }


    public JSONArray getPhotoJson() {
        return photoJson;
    }

    public void setPhotoJson(JSONArray photoJson) {
        this.photoJson = photoJson;
    }

    public String getArticleUserId() {
        return articleUserId;
    }

    public void setArticleUserId(String articleUserId) {
        this.articleUserId = articleUserId;
    }

    public String getCommunityArticleId() {
        return communityArticleId;
    }

    public void setCommunityArticleId(String communityArticleId) {
        this.communityArticleId = communityArticleId;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public Integer getShareNum() {
        return shareNum;
    }

    public void setShareNum(Integer shareNum) {
        this.shareNum = shareNum;
    }

    public String getArticleUserPortrait() {
        return articleUserPortrait;
    }

    public void setArticleUserPortrait(String articleUserPortrait) {
        this.articleUserPortrait = articleUserPortrait;
    }
}
