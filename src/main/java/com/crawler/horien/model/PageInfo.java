package com.crawler.horien.model;

import java.util.List;

/**
 * PageHelper's PageInfo, with setItems naming the page's list.
 */
public class PageInfo<T> extends com.github.pagehelper.PageInfo<T> {

    public PageInfo() {
        super();
    }

    public PageInfo(List<? extends T> list) {
        super(list);
    }

    public void setItems(List<T> items) {
        setList(items);
    }
}
