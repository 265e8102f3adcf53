package com.crawler.horien.service;

import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.model.CrowdOrder;
import com.crawler.horien.vo.CrowdActivityVo;
import com.crawler.horien.vo.CrowdOrderVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;

/**
 * createOrder receives the HTTP request and returns a String.
 */
public interface CrowdActivityOrderService {

	/**
	 * 生成众筹活动订单
	 * @param activity
	 * @param dto
	 * @param req
	 * @return
	 */
	String createOrder(CrowdActivityVo activity, OrderDto dto, HttpServletRequest req);

	/**
	 * 获取订单状态 0:未付款 1:已付款(普通商品需要发货) 2:活动进行中 3:待提货(自提点自提(暂未使用)) 4:待发货 5:待收货 6:退款中 7:已退款 8:交易成功(订单完成) 9:交易失败(即订单取消)
	 * @param params
	 * @return
	 */
	List<CrowdOrderVo> findList(Map<String, Object> params);

	/**
	 * findById takes a Long id, while findOrderDetailById takes the id as a String.
	 */
	CrowdOrder findById(Long id);

	/**
	 * 根据订单号更新发货状态
	 * @param orderNo
	 * @param state
	 */
	void updateStateByNo(String orderNo, int state);

	OrderDetailVo findOrderDetailById(String id);

	/**
	 * selectByOrderNum looks up by the order number string, not by id.
	 */
	CrowdOrder selectByOrderNum(@Param("num") String num);



}
