package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 奖品池中的一个奖品，以 JSON 存于 redis
 */
@Getter
@Setter
public class LuckyPrizeDto {
    private Long prizeId;

    private String prizeName;

    //是否中奖 0->否 1->是
    private Integer isLuck;

    private String image;
}
