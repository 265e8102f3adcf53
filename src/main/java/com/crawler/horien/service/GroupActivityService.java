package com.crawler.horien.service;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.model.GroupOrder;
import com.crawler.horien.model.GroupResult;
import com.crawler.horien.vo.GroupActivityVo;
import com.crawler.horien.vo.GroupOrderVo;
import com.crawler.horien.vo.GroupShareVo;
import com.crawler.horien.vo.JoinUserVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Order lookup keys differ here. findOrderById takes a Long id, findOrderDetailById takes a String
 * id, and findByOrderNum and findShareVoByOrderNo take the order number. createOrder takes a
 * separate userId, while createToJoinOrder takes a CacheUser. updateOrderStateByNo takes the new
 * state as a primitive int.
 */
public interface GroupActivityService {

    /**
     * 查询拼团活动
     * @param params
     * @return java.util.List<com.crawler.horien.vo.GroupActivityVo>
     */
    List<GroupActivityVo> findList(Map<String, Object> params);


    /**
     * 查看拼团活动的详情
     * @param id
     * @return com.crawler.horien.vo.GroupActivityVo
     */
    GroupActivityVo fingById(String id, Long userId);


    /**
     * 生成订单信息
     * @param activity
     * @param  param
     * @param req
     * @return java.lang.String
     */
    String createOrder(GroupActivityVo activity, OrderDto param, Long userId, HttpServletRequest req);

    /**
     * 根据活动id查询当前拼团中的订单信息
     * @param params
     * @return java.util.List<com.crawler.horien.vo.GroupOrderVo>
     */
    List<GroupOrderVo> findStartOrderList(Map<String, Object> params);

    /**
     * 订单id查询当前未完成的订单详情
     * @param id
     * @return com.crawler.horien.model.GroupOrder
     */
    GroupOrder findOrderById(Long id);

    /**
     * 根据订单号更新订单状态
     * @param orderNo
     * @param i
     * @return void
     */
    void updateOrderStateByNo(String orderNo, int i);

    /**
     * 通过订单号查询分享信息
     * @param orderNo
     * @return com.crawler.horien.vo.GroupShareVo
     */
    GroupShareVo findShareVoByOrderNo(String orderNo);

    /**
     *通过活动id 查询参与人数
     * @param id
     * @return java.util.List<com.crawler.horien.vo.JoinUserVo>
     */
    List<JoinUserVo> findJoinUserList(Integer id);

    /**
     * The id is a String here, unlike findOrderById, which takes a Long.
     */
    OrderDetailVo findOrderDetailById(String id);

    /**
     * 自动开启拼团和结束拼团
     * @return void
     */
    void updateStateByTime();

    /**
     * 转发内容参加好友的拼团
     * @param share
     * @param dto
     * @return java.lang.String
     */
    String createToJoinOrder(GroupShareVo share, OrderDto dto, CacheUser user, HttpServletRequest req);

    /**
     * 根据订单号查询
     * @param out_trade_no
     * @return com.crawler.horien.model.GroupOrder
     */
    GroupOrder findByOrderNum(String out_trade_no);

    /**
     * 查询已参加的拼团订单
     * @param params
     * @return java.util.List<com.crawler.horien.vo.GroupOrderVo>
     */
    List<GroupOrderVo> findJoinOrderList(Map<String, Object> params);

    /**
     * 通过活动id查询参与用户信息
     * @param id
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    List<Map<String, Object>> findUserByActivityId(Integer id);

    /**
     * 查询拼团结果
     * @param orderNo
     * @return com.crawler.horien.model.GroupResult
     */
    GroupResult findGroupResultState(String orderNo);

    /**
     * 拼团活动过期退款
     * @return void
     */
    void groupFailToRefund();

    /**
     * deleteOverdueGroup takes no arguments, like updateStateByTime and groupFailToRefund.
     */
    void deleteOverdueGroup();

    /**
     * indentGroupRefund takes no arguments and returns nothing, so callers learn of failures only
     * through exceptions.
     */
    void indentGroupRefund();

}
