/*
 * Declares storage and queries for ShopActivityAssignment: single lookups by id, by shop and
 * consumer or by shop and open id, each also available narrowed by template id, plus paged and
 * filtered lists and two update methods.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.ShopActivityAssignment;
import com.crawler.mybatis.Page;

import java.util.List;

public interface ShopActivityAssignmentService {
    void delete(Long id);

    void insert(ShopActivityAssignment a);

    ShopActivityAssignment get(Long id);

    ShopActivityAssignment find(Integer shopId, Long consumerId);

    ShopActivityAssignment findByOpenId(Integer shopId, String openId);

    ShopActivityAssignment findByTemplateId(Integer templateId, Integer shopId, Long consumerId);

    ShopActivityAssignment findByTemplateAndOpenId(Integer templateId, Integer shopId, String openId);

    Page<ShopActivityAssignment> findPage(Page<ShopActivityAssignment> page, ShopActivityAssignment sa);

    List<ShopActivityAssignment> findList(ShopActivityAssignment sa);

    /**
     * findExpiredList returns rows to the caller, while checkExpired takes no arguments and
     * returns nothing, so any effect it has is on stored state alone.
     */
    List<ShopActivityAssignment> findExpiredList();

    void updateBySelective(ShopActivityAssignment sa);

    void update(ShopActivityAssignment sa);

    void checkExpired();
}
