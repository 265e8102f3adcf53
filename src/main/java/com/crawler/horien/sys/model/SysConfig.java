/*
 * Mutable bean wrapping a single value string with Lombok accessors.
 */
package com.crawler.horien.sys.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 系统配置
 */
@Getter
@Setter
public class SysConfig {
    private String value;
}
