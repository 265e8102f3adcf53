/*
 * Agent record holding only its integer id, with Lombok accessors.
 */
package com.crawler.horien.base.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 经销商
 */
@Getter
@Setter
public class Agent {
    private Integer id;
}
