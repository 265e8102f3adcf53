/*
 * Declares persistence for WishOrder rows: key-based CRUD, state updates selected either by wish
 * id or by order number, lookups by wish id or order number, and an order-detail view keyed by a
 * string order id.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.WishOrder;
import com.crawler.horien.vo.OrderDetailVo;

import org.apache.ibatis.annotations.Param;

public interface WishOrderDao {
    int deleteByPrimaryKey(Integer id);

    int insert(WishOrder record);

    int insertSelective(WishOrder record);

    WishOrder selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WishOrder record);

    int updateByPrimaryKey(WishOrder record);

    void updateStateByWishId(@Param("id") Integer id, @Param("state") int state);

    void updateStateByOrderNo(@Param("num") String num, @Param("state") int state);

    WishOrder selectByWishId(@Param("wishId") Integer wishId);

    OrderDetailVo findOrderDetailById(@Param("orderId") String orderId);

    WishOrder findOrderByOrderNumber(@Param("num") String num);
}
