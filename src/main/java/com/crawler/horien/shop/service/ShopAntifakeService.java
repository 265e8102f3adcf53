/*
 * Declares storage for ShopAntifake records keyed by String id, a separate update for the ccs
 * fields, a full listing, and query, which takes a consumer id and record id and returns an
 * AntiFakeVo.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.ShopAntifake;
import com.crawler.horien.vo.AntiFakeVo;

import java.util.List;

public interface ShopAntifakeService {

    ShopAntifake get(String id);

    void insert(ShopAntifake shopAntifake);

    void update(ShopAntifake shopAntifake);

    void updateCcsInfo(ShopAntifake shopAntifake);

    AntiFakeVo query(Long consumerId, String id);

    List<ShopAntifake> findAll();
}
