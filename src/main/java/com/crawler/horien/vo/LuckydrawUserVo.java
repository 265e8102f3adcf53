/*
 * Mutable bean for one draw by a user, with order number, prize name and image, the lucky flag and
 * the user's contact fields.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖记录
 */
@Getter
@Setter
public class LuckydrawUserVo {
    private Integer luckdrawActivityId;

    private String orderNum;

    private String prizeName;

    private String image;

    //是否中奖 0->否 1->是
    private Integer lucky;

    private String nickName;

    private String portrait;

    private String phone;

    private Date createTime;
}
