package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SeckillOrderVo {
    private Integer seckillActivityId;

    private String orderNumber;

    private Long userId;

    private Integer goodsId;

    //秒杀数量
    private Integer seckillCount;
}
