/*
 * Plain Lombok bean for a floating banner's id, icon and link.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 悬浮banner
 */
@Getter
@Setter
public class Suspension {
    private Long id;
    //图标地址
    private String image;
    private String link;
}
