/*
 * Declares an empty goods-group DAO interface, annotated as an injectable resource.
 */
package com.crawler.horien.goods.dao;

import javax.annotation.Resource;

@Resource
public abstract interface GoodsGroupDao {

}
