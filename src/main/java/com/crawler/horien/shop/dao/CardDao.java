/*
 * MyBatis mapper for Card rows: deletes, insert, get by id, lookup by shop id plus code, selective
 * or full update, a paged list filtered by an example Card, and findExpiredList.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.Card;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 卡券Dao
 */
public interface CardDao {

    int delete(Long id);

    int deleteByLogic(Long id);

    int insert(Card card);

    Card get(Long id);

    Card findByCode(@Param("shopId") Integer shopId, @Param("code") String code);

    int updateBySelective(Card card);

    int update(Card card);

    List<Card> findList(@Param("page") Page<Card> page, @Param("card") Card card);

    List<Card> findExpiredList();

}
