/*
 * Plain Lombok bean for a draw prize, with its probability held as text and a total and a
 * remaining count.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 抽奖活动奖品
 */
@Getter
@Setter
public class Prize {
    private Long prizeId;
    private String prizeName;
    private String image;
    // 1: 中奖
    private Integer isLuck;
    private String probability;
    private Integer totalCount;
    private Integer remainCount;
}
