/*
 * Mutable bean for a crowd activity on one product; score and price travel as strings, while the
 * person counts are Long.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrowdActivityVo {
    private Integer crowdActivityId;

    //活动状态 0->未开始 1->进行中 2->已结束
    private Integer state;

    //需要人数
    private Long needPerson;

    //已参与人数
    private Long joinPerson;

    //所需积分
    private String score;

    //众筹价格
    private String seckillPrice;

    private Long goodsId;

    private String goodsName;

    private String indexPhoto;
}
