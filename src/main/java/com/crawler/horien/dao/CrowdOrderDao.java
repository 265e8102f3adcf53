/*
 * Mapper for crowd orders. It covers create, read, update and delete, lookups and state changes by
 * order-number string, a map-filtered list, and order-detail views by order id or by activity id.
 * It also finds and removes overdue orders. Activity-level calls take Integer activity ids, while
 * order-number calls take strings bound as num.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CrowdOrder;
import com.crawler.horien.vo.CrowdOrderVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface CrowdOrderDao {
    int deleteByPrimaryKey(Integer id);

    int insert(CrowdOrder record);

    int insertSelective(CrowdOrder record);

    /**
     * Takes a Long order id, unlike the Integer that deleteByPrimaryKey takes, so callers must
     * pass the matching type.
     */
    CrowdOrder selectByPrimaryKey(Long order_id);

    int updateByPrimaryKeySelective(CrowdOrder record);

    int updateByPrimaryKey(CrowdOrder record);

    /**
     * 根据订单号，修改订单状态
     * @param orderNumber
     * @param state
     */
    void updateStateByOrderNum(@Param(value = "num")String orderNumber,@Param(value = "state")Integer state);

    /**
     * Looks up by the order-number string bound as num, the same key that updateStateByOrderNum
     * uses.
     */
    CrowdOrder selectByOrderNum(@Param(value = "num")String orderNumber);

    List<CrowdOrderVo> findList(Map<String,Object> param);

    OrderDetailVo findOrderDetailById(@Param(value ="orderId")String id);

    List<OrderDetailVo> findOrderDetailByActiveId(@Param(value ="activetyId")Integer crowd_activity_id);

    List<OrderDetailVo> findOrderDetailByActiveId2(@Param(value ="activetyId")Integer crowd_activity_id);

    /**
     * 参团时，检验支付者是否已参团
     * @param crowdActivityId
     * @param userId
     * @return 存在记录
     */
    int hasJoin(@Param(value = "id")Integer crowdActivityId, @Param(value = "userId")Long userId);

    void updateStateByActivityId(@Param(value = "id")Integer id,@Param(value = "state")int state);

    List<CrowdOrderVo> selectAllEndAfter();
    /**修改参与状态，和参与时间 */
    void updateState(@Param("id")String id,@Param("date")Date date,@Param("state")int state);



    /**
     * Returns full CrowdOrder rows filtered by a string id and an int state. deleteOverdueOrder
     * takes an order-number string rather than this id.
     */
    List<CrowdOrder> findOverdueOrder(@Param("id")String id,@Param("state")int state);

    void deleteOverdueOrder(@Param("orderNumber")String orderNumber);

}
