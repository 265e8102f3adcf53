package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 视频模块
 */
@Getter
@Setter
public class ModuleVideo extends ModuleBase {
    // 视频url
    private String url;
}
