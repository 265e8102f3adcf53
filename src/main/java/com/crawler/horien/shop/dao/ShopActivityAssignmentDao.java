/*
 * MyBatis mapper for activity assignment rows, each tied to a consumer either by consumer id or by
 * open id. Single-row lookups come in pairs: by activity, or by card template within a shop.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopActivityAssignment;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ShopActivityAssignmentDao {
    int delete(Long id);

    int insert(ShopActivityAssignment shopActivityAssignment);

    ShopActivityAssignment get(Long id);

    /**
     * Keyed by activity id and consumer id. findByOpenId is the open-id counterpart.
     */
    ShopActivityAssignment find(@Param("activityId") Integer activityId, @Param("consumerId") Long consumerId);

    ShopActivityAssignment findByTemplateId(@Param("templateId") Integer templateId,
                                            @Param("shopId") Integer shopId,
                                            @Param("consumerId") Long consumerId);

    ShopActivityAssignment findByOpenId(@Param("activityId") Integer activityId, @Param("openId") String openId);

    ShopActivityAssignment findByTemplateAndOpenId(@Param("templateId") Integer templateId, @Param("shopId") Integer shopId, @Param("openId") String openId);

    /**
     * Filters by the fields of the example assignment, bound as assignment, with paging taken from
     * page.
     */
    List<ShopActivityAssignment> findList(
        @Param("page") Page<ShopActivityAssignment> page, @Param("assignment") ShopActivityAssignment assignment);

    /**
     * 检索过期的派发记录
     */
    List<ShopActivityAssignment> findExpiredList();

    int updateBySelective(ShopActivityAssignment shopActivityAssignment);

    int update(ShopActivityAssignment shopActivityAssignment);
}
