/*
 * Mutable bean holding a single content string with Lombok accessors.
 */
package com.crawler.horien.sys.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 频道规则
 */
@Getter
@Setter
public class ChannelRule {
    private String content;
}
