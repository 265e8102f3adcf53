/*
 * Contract for seckill activities and their orders. Orders are created from an activity view and
 * an OrderDto, with one variant that also takes the User, and return a String. They can then be
 * looked up by numeric id, order number or string id, have their state set by order number, or be
 * deleted. The no-argument methods work in bulk, such as the time-based state update and
 * cancelling overdue orders.
 */
package com.crawler.horien.service;

import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.model.User;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.SeckillActivityVo;
import com.crawler.horien.vo.SeckillOrderVo;

import java.util.List;
import java.util.Map;

public interface SeckillActivityService {
    List<SeckillActivityVo> findList(Map<String, Object> searchDto);

    SeckillActivityVo fingById(String id);
    String  createOrder(SeckillActivityVo seckillActivityVo,OrderDto orderDto);

    String  createOrderT(SeckillActivityVo seckillActivityVo,OrderDto orderDto, User user);

    List<SeckillOrderVo> findOrderList(Map<String,Object> searchDto);
    SeckillOrder findOrderById(Long orderId);

    void updateStateByNo(String orderNumber, int state);

    OrderDetailVo findOrderDetailById(String orderId);

    void updateStateByTime();

    SeckillOrder selectByOrderNum(String orderNumber);

    void findSeckillGoodsCount(String goodsId);

    void updateSeckillOrderAndCount();

    SeckillOrder findOrderByOrderNumber(String orderNumber);

    void deleteSeckillByNum(String orderNumber);

     /**
     * 取消过期的秒杀订单
     */
    void deleteOverdueSeckill();
}
