/*
 * A thin service over ConsumerDao that reads consumers by id, mini-program open id or login name.
 * It stamps create and update times before inserts and the update time before updates.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.shop.dao.ConsumerDao;
import com.crawler.horien.shop.model.Consumer;
import com.crawler.horien.shop.service.ConsumerService;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Consumer service implement.
 */
@Service
public class ConsumerServiceImpl implements ConsumerService {

    private static final String TOKEN_PREFIX = "CONSUMER:";

    @Resource
    private ConsumerDao consumerDao;

    @Override
    public Consumer get(Long id) {
        return consumerDao.get(id);
    }

    @Override
    public Consumer findByWeapp(String weappOpenId) {
        return consumerDao.findByWeapp(weappOpenId);
    }

    @Override
    public void insert(Consumer consumer) {
        // Create and update times come from two separate Date objects.
        consumer.setCreateTime(new Date());
        consumer.setUpdateTime(new Date());
        consumerDao.insert(consumer);
    }

    @Override
    public void update(Consumer consumer) {
        consumer.setUpdateTime(new Date());
        consumerDao.update(consumer);
    }

    @Override
    public Consumer findByLoginName(String phone) {
        return consumerDao.findByLoginName(phone);
    }
}
