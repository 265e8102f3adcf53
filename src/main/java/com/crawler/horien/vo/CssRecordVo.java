/*
 * Holds one lookup record: when the query ran, the order number queried, the code returned and a
 * winning flag of 0 or 1.
 */
package com.crawler.horien.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class CssRecordVo {

    //查询时间
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lookdate;

    //查询内容
    private String orderNo;

    //查询结果
    private String acode;

    //是否中奖 0-否 1-是
    private Integer winning;

    public Date getLookdate() {
        return lookdate;
    }

    public void setLookdate(Date lookdate) {
        this.lookdate = lookdate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAcode() {
        return acode;
    }

    public void setAcode(String acode) {
        this.acode = acode;
    }

    public Integer getWinning() {
        return winning;
    }

    public void setWinning(Integer winning) {
        this.winning = winning;
    }
}
