/*
 * Declares contact storage per user: save, delete or logical delete, lookup by id, listing all
 * contacts of a user, and finding, setting or resetting that user's default contact.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.ShopConsumerContact;

import java.util.List;

public interface ShopConsumerContactService {

    void save(ShopConsumerContact c);
    
    void delete(ShopConsumerContact c);
    
    void deleteByLogic(ShopConsumerContact c);

    ShopConsumerContact findDefault(Long uid);

    ShopConsumerContact get(Long id);

    List<ShopConsumerContact> findAll(Long uid);

    void setDefault(Long uid, Long contactId);

    void resetDefault(Long uid);
}
