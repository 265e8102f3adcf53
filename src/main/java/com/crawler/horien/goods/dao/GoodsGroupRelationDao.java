/*
 * MyBatis DAO that looks up goods-group relations by group id, capped by a limit.
 */
package com.crawler.horien.goods.dao;

import com.crawler.horien.goods.entity.GoodsGroupRelation;

import java.util.List;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;

@Resource
public abstract interface GoodsGroupRelationDao {

	List<GoodsGroupRelation> findByGroupId(@Param("groupId") Integer groupId, @Param("limit") Integer limit);

}
