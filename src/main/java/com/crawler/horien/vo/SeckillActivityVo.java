/*
 * Summarises a flash-sale activity for listing: its state, the goods, sale price and points as
 * text, units offered, units taken and the purchase limit.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SeckillActivityVo {
    private Integer seckillActivityId;

    //活动状态 0->未开始 1->进行中 2->已结束
    private Integer state;

    private Integer goodsId;

    private String goodsName;

    private String indexPhoto;

    //秒杀价格
    private String seckillPrice;

    //秒杀积分
    private String score;

    //秒杀商品数量
    private Long goodsCount;

    //已抢数量
    private Long robCount;

    //限购数量
    private Integer limitNum;
}
