/*
 * Mutable bean holding a name, an icon and a router string.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 活动图标导航，来自参数配置 ACTIVITY_NAV
 */
@Getter
@Setter
public class Nav {
    private String name;
    private String icon;
    private String router;
}
