/*
 * Plain Lombok bean pairing a page id with the visiting user's id.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 页面访问
 */
@Getter
@Setter
public class PageClick {
    private Long pageId;
    private Long userId;
}
