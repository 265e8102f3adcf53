/*
 * Brand record holding only its integer id, with Lombok accessors.
 */
package com.crawler.horien.base.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 品牌
 */
@Getter
@Setter
public class Brand {
    private Integer id;
}
