/*
 * Mutable bean for one lottery: a string id, a name, the coin cost per draw and its begin and end
 * times.
 */
package com.crawler.horien.sys.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖
 */
@Getter
@Setter
public class Lottery {
    private String id;
    private String name;
    // 每次抽奖消耗的金币
    private Integer coin;
    private Date beginTime;
    private Date endTime;
}
