/*
 * Declares card operations over Card: lookup by id or by shop and code, paged and filtered
 * listing, and the card lifecycle of receiving through an activity, granting from a template,
 * consuming with a code and an expiry sweep.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.shop.model.Card;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.mybatis.Page;

import java.util.List;

public interface CardService {

    Card get(Long id);

    Card findByCode(Integer shopId, String code);

    Page<Card> findPage(Page<Card> page, Card card);

    List<Card> findList(Card card);

    /**
     * Shop ids are Long here and in receive but Integer in findByCode and grant.
     */
    List<Card> findList(Long shopId, Long consumerId);

    Card receive(ShopActivity activity, Long consumerId, Long shopId);

    void consume(Long cardId, String code);

    void checkExpired();
    
    Card grant(Integer shopId, Long templateId, Long consumerId, boolean validate);
}
