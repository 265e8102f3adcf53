/*
 * Gathers the member-centre page: the user's identity, spendable points, lottery tickets, points
 * still needed for the next level and this month's spending, the current VIP level with its icons,
 * discount and expiry, the list of Vip levels, and the VipRule configuration.
 */
package com.crawler.horien.vo.user;

import com.crawler.horien.user.model.Vip;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员中心
 */
@Getter
@Setter
public class VipHomeVo {
    private Long userId;

    private String portrait;

    private String nickName;

    //可使用积分
    private Integer points;

    //抽奖券
    private Integer lotteryTicket;

    //距下一等级还差的积分
    private Integer upgradeBalance;

    //当月消费
    private Integer consumePoints;

    private Integer vipId;

    private String vipName;

    private String vipIcon;

    private String vipIco;

    private BigDecimal vipDiscount;

    private Date vipExpireAt;

    //所有会员等级
    private List<Vip> levels;

    private VipRule rule;
}
