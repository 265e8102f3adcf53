/*
 * Carries four values for a help step as a plain bean. needScore is a String while helpScore and
 * currentScore are Integers, so comparing them needs a parse first, and each field stays null
 * until set.
 */
package com.crawler.horien.dto;

public class HelpToDto {

    private Integer helpId;
    private Integer helpScore;// 当前助力所得积分
    private String needScore;//升级所需积分
    private Integer currentScore;//当前总积分


    public Integer getHelpId() {
        return helpId;
    }

    public void setHelpId(Integer helpId) {
        this.helpId = helpId;
    }

    public Integer getHelpScore() {
        return helpScore;
    }

    public void setHelpScore(Integer helpScore) {
        this.helpScore = helpScore;
    }

    public String getNeedScore() {
        return needScore;
    }

    public void setNeedScore(String needScore) {
        this.needScore = needScore;
    }

    public Integer getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(Integer currentScore) {
        this.currentScore = currentScore;
    }
}
