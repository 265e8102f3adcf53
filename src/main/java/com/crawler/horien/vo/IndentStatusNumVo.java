/*
 * Mutable pair of primitive ints, both defaulting to 0.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 某订单状态下的订单数
 */
@Getter
@Setter
public class IndentStatusNumVo {
    private int status;

    private int num;
}
