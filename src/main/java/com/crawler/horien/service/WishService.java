/*
 * Contract for the wish pool: saving and querying wishes and the orders placed on them. An order
 * is created from a wish view and an OrderDto and returns a String; it can then be fetched by id,
 * order number or as a detail view, and is updated as a whole entity.
 */
package com.crawler.horien.service;

import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.WishDto;
import com.crawler.horien.model.WishOrder;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.WishVo;

import java.util.List;
import java.util.Map;

/**
 *
 * 许愿池service
 */
public interface WishService {
    public WishDto saveWish(WishDto wishDto);
    public WishVo findVoById(Map<String,Object> searchDto);

    List<WishVo> findList(Map<String, Object> searchDto);

    String createOrder(WishVo wishVo, OrderDto orderDto);

    WishOrder findOrderById(Long orderId);

    void updateOrder(WishOrder wishOrder);

    OrderDetailVo findOrderDetailById(String orderId);

    WishOrder findOrderByOrderNumber(String orderNumber);

    Integer findIsExit(Map<String, Object> searchDto);
}
