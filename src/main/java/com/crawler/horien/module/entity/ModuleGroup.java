/*
 * Plain Lombok module naming a goods group by id and name, with a display order.
 */
package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 分组模块
 */
@Getter
@Setter
public class ModuleGroup extends ModuleBase {
    // 商品分组id
    private Integer groupId;
    // 商品分组名称
    private String name;
    private Integer displayorder;
}
