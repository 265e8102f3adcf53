/*
 * Plain Lombok bean holding a rule's id and its text content.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 规则
 */
@Getter
@Setter
public class Rule {
    private Integer ruleId;
    private String content;
}
