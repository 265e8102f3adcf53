/*
 * MyBatis mapper for HelpOrder rows: CRUD by Integer key, lookups by order number and id, a
 * map-filtered list, and order-detail views by order id or help id.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.HelpOrder;
import com.crawler.horien.vo.HelpVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface HelpOrderDao {
    int deleteByPrimaryKey(Integer id);

    int insert(HelpOrder record);

    int insertSelective(HelpOrder record);

    HelpOrder selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(HelpOrder record);

    int updateByPrimaryKey(HelpOrder record);

    HelpOrder findByOrderNum(@Param("num") String num);

    void updateStateByOrderNum(@Param("num") String num, @Param("state") int state);

    /**
     * Returns HelpVo, the same view class that HelpDao.findList fills, so both statements map
     * their columns onto one class.
     */
    List<HelpVo> findOrderList(Map<String, Object> params);

    /**
     * Single-row select: null when no row matches, and MyBatis throws if more than one does.
     */
    HelpOrder findStartOrder(@Param("id") Integer id);

    OrderDetailVo findOrderDetailById(@Param("orderId") String orderId);

    List<OrderDetailVo> findOrderDetailByHelpId(@Param("helpId") Integer helpId);
}
