/*
 * Declares one home-page data call that takes no input and returns nothing.
 */
package com.crawler.horien.service;

public interface AppService {
    /**
     * 获得首页数据（轮播、专区、商品）
     */
    void getIndexData();

}
