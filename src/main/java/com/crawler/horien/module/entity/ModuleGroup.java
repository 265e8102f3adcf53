package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 分组模块
 */
@Getter
@Setter
public class ModuleGroup extends ModuleBase {
}
