/*
 * Mutable bean for one user who joined, with profile fields, join time and points spent as a
 * string.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 参与拼团的用户
 */
@Getter
@Setter
public class JoinUserVo {
    private Long userId;

    private String portrait;

    private String nickName;

    private String loginName;

    private Date createTime;

    //花费积分
    private String costScore;
}
