/*
 * Wraps a single value of any type in an object whose only field is value; from() builds one like
 * the constructor.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 单值返回结果
 */
@Getter
@Setter
public class SimpleVo {
    private Object value;

    public SimpleVo() {
    }

    public SimpleVo(Object value) {
        this.value = value;
    }

    public static SimpleVo from(Object value) {
        return new SimpleVo(value);
    }
}
