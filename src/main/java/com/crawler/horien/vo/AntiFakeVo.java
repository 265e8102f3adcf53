/*
 * Mutable result of an anti-fake code query, with the query count, last query time, shop and brand
 * ids and lottery data.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AntiFakeVo {
    //防伪码
    private String code;

    private String message;

    //查询次数
    private Integer queryNum;

    private Date lastQueryTime;

    private Integer shopId;

    private Integer brandId;

    //是否定制
    private Boolean customizable;

    //剩余抽奖次数，未关联门店或消费者时为 0
    private int lotteryRemainTicket;

    private Integer lotteryId;
}
