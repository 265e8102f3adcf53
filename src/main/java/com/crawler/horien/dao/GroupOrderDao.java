/*
 * MyBatis mapper for GroupOrder rows: CRUD by Integer key, single-row lookups by order number,
 * start user and order id, list queries driven by a parameter map, and state updates keyed by
 * order number, result id or id.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.GroupOrder;
import com.crawler.horien.vo.GroupOrderVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface GroupOrderDao {
    int deleteByPrimaryKey(Integer id);

    int insert(GroupOrder record);

    int insertSelective(GroupOrder record);

    GroupOrder selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(GroupOrder record);

    int updateByPrimaryKey(GroupOrder record);

    GroupOrder findByOrderNum(@Param("num") String num);

    void updateStateByOrderNum(@Param("num") String num, @Param("state") int state);

    /**
     * The map's keys must match the names the mapped statement reads; nothing checks them at
     * compile time, and a missing key is read as null.
     */
    List<GroupOrderVo> findStartOrderList(Map<String, Object> params);

    void updateAllStateByResultId(@Param("resultId") Integer resultId);

    GroupOrder findByStartUser(@Param("userId") Long userId);

    OrderDetailVo findOrderDetailById(@Param("orderId") String orderId);

    List<OrderDetailVo> findOrderDetailByGroupId(@Param("groupId") Integer groupId, @Param("resultId") Integer resultId);

    /**
     * Takes no parameters, so the mapped statement alone chooses the rows it changes.
     */
    void updateIsStart();

    void updateStateAfterEnd(@Param("id") Integer id);

    List<GroupOrderVo> findJoinOrderList(Map<String, Object> params);

    /**
     * Unlike updateAllStateByResultId, this takes its values through a map, so the signature does
     * not show which keys the statement reads.
     */
    void updatStateByResultId(Map<String,Object> params);
}
