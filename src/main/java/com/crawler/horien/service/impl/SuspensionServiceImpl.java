/*
 * Thin service layer over SuspensionDao: saving hands the record to a selective insert, and
 * reading returns whatever single Suspension the DAO's getSuspension yields, with no caching or
 * checks of its own.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.SuspensionDao;
import com.crawler.horien.model.Suspension;
import com.crawler.horien.service.SuspensionService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SuspensionServiceImpl implements SuspensionService {

    @Resource
    private SuspensionDao suspensionDao;

    @Override
    public void save(Suspension suspension) {
        suspensionDao.insertSelective(suspension);
    }

    @Override
    public Suspension getSuspension() {
        return suspensionDao.getSuspension();
    }
}
