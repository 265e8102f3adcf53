/*
 * Spring service that answers brand lookups by passing the name unchanged to the injected BrandDao
 * and returning its result as is.
 */
package com.crawler.horien.base.service.impl;

import com.crawler.horien.base.dao.BrandDao;
import com.crawler.horien.base.model.Brand;
import com.crawler.horien.base.service.BrandService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BrandServiceImpl implements BrandService {
    @Resource
    private BrandDao brandDao;

    @Override
    public Brand findByName(String name) {
        return brandDao.findByName(name);
    }
}
