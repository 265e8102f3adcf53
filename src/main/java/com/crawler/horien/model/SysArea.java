/*
 * Plain Lombok bean for an area, with a string id, code and name.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 地区
 */
@Getter
@Setter
public class SysArea {
    private String id;
    private String code;
    private String name;
}
