/*
 * MyBatis mapper for SeckillOrder rows keyed by a String id: CRUD, lookups and deletes by order
 * number, state updates, a map-filtered list, and purchase checks by user and activity.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.SeckillOrderVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface SeckillOrderDao {
    int deleteByPrimaryKey(String id);

    int insert(SeckillOrder record);

    int insertSelective(SeckillOrder record);

    SeckillOrder selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(SeckillOrder record);

    int updateByPrimaryKey(SeckillOrder record);

    SeckillOrder selectByOrderNum(@Param("num") String num);

    void updateStateByOrderNum(@Param("num") String num, @Param("state") int state);

    List<SeckillOrderVo> findList(Map<String, Object> params);

    OrderDetailVo findOrderDetailById(@Param("orderId") String orderId);

    /**
     * Returns a boxed Integer, which is null when the statement returns no row, so unboxing
     * without a check can throw.
     */
    Integer hasBuy(@Param("userId") long userId, @Param("id") Integer id);

    /**
     * The Java parameter nowDate is bound as date, which is the name the statement must use.
     */
    void updateByActivityId(@Param("id") String id, @Param("date") Date nowDate);

    List<SeckillOrderVo> findByActivityId(@Param("id") String id);

    /**
     * Single-row select: null when no order matches, and MyBatis throws if more than one does.
     */
    SeckillOrder findOrderByOrderNumber(@Param("orderNo") String orderNo);

    void deleteSeckillByNum(@Param("orderNo") String orderNo);

    void deleteById(@Param("id") String id);

    void deleteOverdueOrder(@Param("orderNumber") String orderNumber);
}
