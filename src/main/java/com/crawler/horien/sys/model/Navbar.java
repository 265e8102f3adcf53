/*
 * Mutable bean holding a name, an icon and a router string for one navigation entry.
 */
package com.crawler.horien.sys.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 导航栏
 */
@Getter
@Setter
public class Navbar {
    private String name;
    private String icon;
    private String router;
}
