/*
 * Shared request object covering paging, a single or comma-separated id, a type, text content and
 * activity state.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 通用请求参数
 */
@Getter
@Setter
public class SimpleDto {
    private Integer page;

    private Integer size;

    private String id;

    //逗号分隔的 id
    private String ids;

    private String type;

    private String content;

    //活动状态
    private Integer actState;
}
