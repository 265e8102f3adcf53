/*
 * Mutable bean pairing a user id with an integer points total.
 */
package com.crawler.horien.user.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 消费统计
 */
@Getter
@Setter
public class ConsumeStats {
    private Long userId;
    private Integer points;
}
