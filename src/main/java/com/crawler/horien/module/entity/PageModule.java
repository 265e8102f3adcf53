/*
 * Plain Lombok bean for one module on a page, identified by id, type, name and display order.
 */
package com.crawler.horien.module.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 页面模块
 */
@Getter
@Setter
public class PageModule {
    private Long id;
    // ModuleType name
    private String type;
    private String name;
    private Integer displayorder;
}
