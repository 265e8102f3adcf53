package com.crawler.horien.enums;

/**
 * 商品列表模式，请求参数 mode 按常量名解析
 */
public enum GoodsListMode {
    //分类
    category,
    //推荐
    rcmd,
    //新品
    newest,
    //助力
    help,
    //分组
    group
}
