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
    private Long id;
    // 渠道 (MicroPageDao.findByChannel)
    private String channel;
    // 门店 (MicroPageDao.find)
    private Integer shopId;
    // 页面模块, see MicroPageService.getModules
    private JSONArray modules;
}
