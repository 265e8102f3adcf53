/*
 * Declares shop lookups by id, ccs trader id, name or user id, and location searches by latitude
 * and longitude, with an optional distance, or by city name, position and brand id.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.Shop;

import java.util.List;

public interface ShopService {

    Shop get(Integer id);

    Shop findByCcsTraderId(String ccsTrader);

    Shop findByName(String name);

    Shop findByUserId(Long userId);

    List<Shop> nearby(Double latitude, Double longitude);

    List<Shop> nearby(Double latitude, Double longitude, Integer distance);

    List<Shop> findList(String cityName, Double latitude, Double longitude, String brandId);
}
