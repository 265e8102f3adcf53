/*
 * Plain Lombok bean pairing a page id with its path and name.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 页面
 */
@Getter
@Setter
public class Page {
    private Long id;
    private String pagePath;
    private String pageName;
}
