package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 多行文本模块
 */
@Getter
@Setter
public class ModuleTextarea extends ModuleBase {
    // 文本内容
    private String content;
}
