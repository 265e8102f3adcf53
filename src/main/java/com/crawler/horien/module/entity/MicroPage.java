package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;
import net.sf.json.JSONArray;

/**
 * 微页面
 */
@Getter
@Setter
public class MicroPage {
    // 页面模块, see MicroPageService.getModules
    private JSONArray modules;
}
