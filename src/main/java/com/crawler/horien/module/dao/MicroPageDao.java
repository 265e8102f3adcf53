/*
 * Looks up a single MicroPage by id, by channel, or by id plus shop id; @Param names the query
 * parameters.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.MicroPage;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;

@Resource
public interface MicroPageDao {

    MicroPage get(Long id);

    MicroPage findByChannel(@Param("channel") String channel);

    //微页面
    MicroPage find(@Param("id") Long id,@Param("shopId")Integer shopId);
}
