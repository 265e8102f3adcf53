/*
 * MyBatis mapper for OneScoreOrder rows: CRUD by Integer key, lucky-number queries, a map-filtered
 * record list, detail and order views, and a state update by order number.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.OneScoreOrder;
import com.crawler.horien.vo.OneScoreOrderVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface OneScoreOrderDao {
    int deleteByPrimaryKey(Integer id);

    int insert(OneScoreOrder record);

    int insertSelective(OneScoreOrder record);

    OneScoreOrder selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(OneScoreOrder record);

    int updateByPrimaryKey(OneScoreOrder record);

    /**
     * Returns one String, so the statement must yield at most one row with one column, and MyBatis
     * throws on more rows.
     */
    String selectAllLuckyNum(@Param("id") Integer id);

    /**
     * Binds the String lucky alongside the Integer id. The result is null when no order matches
     * both.
     */
    OneScoreOrder selectFromLuckyNum(@Param("id") Integer id, @Param("lucky") String lucky);

    List<OneScoreOrderVo> findLRecordList(Map<String, Object> params);

    OrderDetailVo findOrderDetailById(@Param("orderId") String orderId);

    /**
     * Takes a Long id, while the primary-key methods take an Integer.
     */
    OneScoreOrderVo findOrderById(@Param("id") Long id);

    void updateStateByNo(@Param("orderNum") String orderNum, @Param("state") int state);

    OneScoreOrderVo findByOrderNum(@Param("num") String num);
}
