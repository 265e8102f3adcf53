/*
 * Extends CommunityActivity, so all activity fields are inherited, and adds the viewing user's id,
 * nickname, portrait, coin and point balances.
 */
package com.crawler.horien.community.vo;

import com.crawler.horien.model.CommunityActivity;

import lombok.Getter;
import lombok.Setter;

/**
 * 玩家活动详情：活动信息（由 CommunityActivity 转换而来）加上当前用户信息
 */
@Getter
@Setter
public class CommunityActivityDetailVo extends CommunityActivity {
    private Long userId;

    private String nickName;

    private String portrait;

    //用户金币
    private Integer userCoin;

    //用户积分
    private Integer userPoints;
}
