/*
 * Mutable bean with a channel's id, name, path and rule text.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChannelVo {
    private String id;

    private String name;

    private String path;

    //渠道规则
    private String rule;
}
