/*
 * Mutable bean for a group-buying activity on one product; price and score are held as strings,
 * the person count as Integer.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupActivityVo {
    private Integer groupActivityId;

    //活动状态 0->未开始 1->进行中 2->已结束
    private Integer state;

    private Long goodsId;

    private String goodsName;

    private String indexPhoto;

    //成团人数
    private Integer needPerson;

    //拼团价格
    private String groupPrice;

    //拼团积分
    private String groupScore;
}
