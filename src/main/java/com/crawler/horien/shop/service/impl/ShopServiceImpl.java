/*
 * Shop lookups by id, trader id, name, owning user and location, each passed to ShopDao, with the
 * only logic being the nearby radius defaults.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.shop.dao.ShopDao;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.service.ShopService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ShopServiceImpl implements ShopService {
    @Resource
    private ShopDao shopDao;

    @Override
    public Shop get(Integer id) {
        return shopDao.get(id);
    }

    @Override
    public Shop findByCcsTraderId(String ccsTraderId) {
        return shopDao.findByCcsTraderId(ccsTraderId);
    }

    @Override
    public Shop findByName(String name) {
        return shopDao.findByName(name);
    }

    @Override
    public Shop findByUserId(Long userId) {
        return shopDao.findByUserId(userId);
    }

    /**
     * With no radius given, this overload uses 5000 and delegates to the three-argument version.
     */
    @Override
    public List<Shop> nearby(Double longitude, Double latitude) {
        return nearby(longitude, latitude, 5000);
    }

    @Override
    public List<Shop> nearby(Double longitude, Double latitude, Integer radius) {
        // A null radius falls back to 1000, which differs from the two-argument overload's default
        // of 5000. The DAO's fourth argument is passed as null on every call from here.
        if(radius == null){
            radius = 1000;
        }
        return shopDao.nearby(longitude,latitude,radius,null);
    }

    @Override
    public List<Shop> findList(String city, Double longitude, Double latitude,String keyword) {
        return shopDao.findList(city,longitude,latitude,keyword);
    }
}
