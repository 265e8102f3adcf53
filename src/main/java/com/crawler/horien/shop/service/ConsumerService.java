/*
 * Declares lookup, insert and update of Consumer records, with lookups by id, weapp open id or
 * login name.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.Consumer;

public interface ConsumerService {

    Consumer get(Long id);

    Consumer findByWeapp(String openId);

    void insert(Consumer consumer);

    void update(Consumer consumer);
    
    Consumer findByLoginName(String loginName);
}
