package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 多图模块
 */
@Getter
@Setter
public class ModuleMulti extends ModuleBase {
    // 图片url, 逗号分隔
    private String images;
}
