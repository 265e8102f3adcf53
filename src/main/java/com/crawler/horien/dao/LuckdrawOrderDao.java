/*
 * MyBatis mapper for LuckdrawOrder rows: CRUD by Integer key, a map-filtered user list,
 * order-detail views by order id or order number, and a state update by order number.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.LuckdrawOrder;
import com.crawler.horien.vo.LuckydrawUserVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface LuckdrawOrderDao {
	int deleteByPrimaryKey(Integer id);

	int insert(LuckdrawOrder record);

	int insertSelective(LuckdrawOrder record);

	LuckdrawOrder selectByPrimaryKey(Integer id);

	int updateByPrimaryKeySelective(LuckdrawOrder record);

	int updateByPrimaryKey(LuckdrawOrder record);

	/**
	 * Map keys must match the names the mapped statement reads; nothing checks them at compile
	 * time.
	 */
	List<LuckydrawUserVo> findActivetyUser(Map<String, Object> params);

	OrderDetailVo findOrderDetailById(@Param("orderId") String orderId);

	void updateStateByNo(@Param("orderNum") String orderNum, @Param("state") int state);

	/**
	 * Returns the same OrderDetailVo view as findOrderDetailById, here keyed by order number. It
	 * is null when nothing matches.
	 */
	OrderDetailVo selectByOrderNum(@Param("num") String num);

	List<LuckdrawOrder> findListByActivityId(@Param("activityId") Integer activityId);
}
