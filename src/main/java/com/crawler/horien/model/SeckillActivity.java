/*
 * Plain Lombok bean for a flash-sale activity, with a goods count, a rob count, a state and an
 * update time.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 秒杀活动
 */
@Getter
@Setter
public class SeckillActivity {
    private Integer seckillActivityId;
    private Integer goodsCount;
    private Integer robCount;
    private Integer state;
    private Date updateTime;
}
