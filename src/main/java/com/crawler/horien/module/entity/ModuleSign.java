package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 招牌模块; event type and target come from BaseModuleEventEntity.
 */
@Getter
@Setter
public class ModuleSign extends BaseModuleEventEntity {
    // 图片url
    private String image;
}
