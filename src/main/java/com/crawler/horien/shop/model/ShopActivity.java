/*
 * Plain Lombok bean for a shop activity. It holds the card template it hands out, its receive
 * limits, the coin rewards for each step, its artwork and its end time. hasReward checks whether
 * any of three of those reward amounts is set.
 */
package com.crawler.horien.shop.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店活动
 */
@Getter
@Setter
public class ShopActivity {

    public static final int STATUS_ENABLE = 1;

    private Integer id;
    private Integer shopId;
    private Integer templateId;
    private Long cardTemplateId;
    // 0: 没有优惠券可领取
    private Integer cardStatus;
    private Integer cardReceiveLimit;
    private Integer shareRewardCoin;
    private Integer receivedRewardCoin;
    private Integer consumedRewardCoin;
    private Integer checkerRewardCoin;
    private String cover;
    private String playbill;
    private Date endTime;
    // 当前用户是否已领取
    private boolean cardReceived;

    /**
     * Whether sharing, receiving or consuming pays any coin.
     */
    public boolean hasReward() {
        // Only the share, received and consumed coins count. An activity whose only reward is a
        // checkerRewardCoin of 5 still returns false.
        return positive(shareRewardCoin) || positive(receivedRewardCoin) || positive(consumedRewardCoin);
    }

    private static boolean positive(Integer coin) {
        // Null and zero both count as no reward, so an unset column needs no default before this
        // check.
        return coin != null && coin > 0;
    }
}
