/*
 * One request object holds the draw method and anti-fake code together with the winner's delivery
 * address split into parts.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖参数及中奖收货信息
 */
@Getter
@Setter
public class LotteryDto {
    //收货人
    private String userName;

    private String phone;

    private String province;

    private String city;

    private String district;

    //完整收货地址
    private String address;

    //抽奖方式 0->抽奖次数 2->金币
    private Integer chipType;

    //防伪码
    private String antifakeCode;
}
