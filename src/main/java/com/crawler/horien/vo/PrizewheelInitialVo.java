/*
 * Bundles what the points lucky-draw home screen shows: the activity's id, state and time window,
 * seconds left before it starts, its prizes, the user's default address and wallet.
 */
package com.crawler.horien.vo;

import com.crawler.horien.model.Address;
import com.crawler.horien.model.Prize;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 积分抽奖首页数据，由当期抽奖活动转换而来
 */
@Getter
@Setter
public class PrizewheelInitialVo {
    private Integer luckdrawActivityId;

    //状态 1->进行中 2->已结束
    private Integer state;

    private Date beginTime;

    private Date endTime;

    //距开始剩余秒数
    private Long remainSecond;

    private List<Prize> prizeList;

    //默认收货地址
    private Address address;

    private WalletVo wallet;
}
