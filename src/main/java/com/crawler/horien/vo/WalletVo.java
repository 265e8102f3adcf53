/*
 * Holds a user's nickname, avatar, spendable points and coin balance, keyed by user id.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户钱包
 */
@Getter
@Setter
public class WalletVo {
    private Long userId;

    private String nickName;

    //头像
    private String avatar;

    //可用积分
    private Integer points;

    //金币
    private Integer coin;
}
