package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 单图模块; event type and target come from BaseModuleEventEntity.
 */
@Getter
@Setter
public class ModuleSingle extends BaseModuleEventEntity {
    // 图片url
    private String image;
}
