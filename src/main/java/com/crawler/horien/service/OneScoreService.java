/*
 * Declares the one-yuan activity flow: listing and issue lookup, buying with an OrderDto and the
 * servlet request, past-result and record queries, and order reads and state changes. Order
 * lookups come by String id, Long id and order number, and two argument-free state updates sit
 * side by side.
 */
package com.crawler.horien.service;

import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.model.OneScoreIssue;
import com.crawler.horien.vo.LuckyUser;
import com.crawler.horien.vo.OneScoreOrderVo;
import com.crawler.horien.vo.OneScoreVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *  1元商城活动
 */
public interface OneScoreService {

	/**
	 * 获取指定数量的1元商城商品
	 * @param params
	 * @return
	 */
    List<OneScoreVo> findList(Map<String, Object> params);

    /**
     * 根据活动期号获取商品id
     * @param issueId
     * @return
     */
    OneScoreVo findByIssueId(Integer issueId);

    /**
     * 创建1元夺宝订单
     * @param oneScore
     * @param dto
     * @param req
     * @return
     */
    Map<String, Object> buy(OneScoreVo oneScore, OrderDto dto, HttpServletRequest req);

    /**
     * 查询往期开奖结果
     * @param issueId 第几期
     */
    LuckyUser findLuckyUser(Integer issueId, Integer state, Integer type);

    /**
     * 获取距离现在最近的一个正在参加中的1元活动
     * @return
     */
    OneScoreIssue selectNewIsseId(Integer goodsId);

    /**
     * 往期开奖用户中奖记录
     * @param params
     * @return
     */
    List<OneScoreOrderVo> findRecordList(Map<String, Object> params);

    /**
     * 找到第期开奖结果的乾坤占卜和加速卡订单
     * @return
     */
    List<OneScoreOrderVo> findRecords(Long userId,Integer issueId);

    /**
     * Takes the order id as a String, while findOrderById takes a Long and returns a different
     * type.
     */
    OrderDetailVo findOrderDetailById(String orderId);

    OneScoreOrderVo findOrderById(Long id);

    /**
     * Takes the order number and an int state code.
     */
    void updateStateByNo(String orderNo, int i);

    void updateStateByTime();

    OneScoreOrderVo selectByOrderNum(String orderNum);

    /**
     * Takes the goods id as a String, unlike selectNewIsseId, which takes an Integer.
     */
    OneScoreIssue findIsJiaSuJu(String goodsId, Integer status);

    void updateStateByTimeAno();
}
