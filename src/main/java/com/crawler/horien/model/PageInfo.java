package com.crawler.horien.model;

import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * PageHelper's PageInfo, with setItems giving the page facts of the list it is handed, as the constructor does.
 */
public class PageInfo<T> extends com.github.pagehelper.PageInfo<T> {

    public PageInfo() {
        super();
    }

    public PageInfo(List<? extends T> list) {
        super(list);
    }

    public void setItems(List<T> items) {
        BeanUtils.copyProperties(new com.github.pagehelper.PageInfo<T>(items), this);
    }
}
