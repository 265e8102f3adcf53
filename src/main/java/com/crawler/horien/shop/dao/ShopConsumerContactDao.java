/*
 * Data-access interface for consumer contacts, each keyed by contactId and grouped by consumerId.
 * findDefault, findAll and clearDefault each take consumerId as their single argument.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopConsumerContact;

import java.util.List;

/**
 * 收货地址Dao
 */
public interface ShopConsumerContactDao {

    int delete(Long contactId);

    int insert(ShopConsumerContact contact);

    int update(ShopConsumerContact contact);

    ShopConsumerContact get(Long contactId);

    ShopConsumerContact findDefault(Long consumerId);

    List<ShopConsumerContact> findAll(Long consumerId);

    void clearDefault(Long consumerId);

}
