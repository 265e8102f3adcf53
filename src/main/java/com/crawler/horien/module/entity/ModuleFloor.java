package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 楼层模块: goods of a group
 */
@Getter
@Setter
public class ModuleFloor extends ModuleBase {
    // 商品分组id
    private Integer groupId;
    // 显示商品数
    private Integer num;
}
