package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 帖子模块
 */
@Getter
@Setter
public class ModuleArticle extends ModuleBase {
    // 帖子id
    private Long articleId;
}
