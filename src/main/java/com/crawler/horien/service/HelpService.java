package com.crawler.horien.service;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.HelpDto;
import com.crawler.horien.model.Help;
import com.crawler.horien.model.HelpOrder;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.HelpVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.RecordVo;

import java.util.List;
import java.util.Map;

/**
 * createOrder takes the request data as a Map and returns a Map. The group and crowd services
 * instead take HttpServletRequest and return a String. createTohelpOrder returns a String.
 * findStartOrder takes an Integer goods id, while findByUserStart takes a Long one. fingById and
 * findOrderDetailById take String ids.
 */
public interface HelpService {

    /**
     * 查询助力活动
     * @param params
     * @return java.util.List<com.crawler.horien.vo.HelpVo>
     */
    List<HelpVo> findList(Map<String, Object> params);


    /**
     * 查看助力活动的详情
     * @param id
     * @return com.crawler.horien.vo.HelpVo
     */
    HelpVo fingById(String id);

    /**
     * 通过活动id查询参与人数
     * @param id
     * @return java.util.List<com.crawler.horien.vo.RecordVo>
     */
    List<RecordVo> findJoinUserList(Integer id);


    /**
     * 生成订单信息
     * @param goodsVo
     * @param dto
     * @param user
     * @param req
     * @return java.util.Map
     */
    Map<String, Object> createOrder(GoodsVo goodsVo, HelpDto dto, CacheUser user, Map<String, Object> req);


    /**
     * 根据活动id查询当前助力中的订单信息
     * @param params
     * @return java.util.List<com.crawler.horien.vo.HelpVo>
     */
    List<HelpVo> findOrderList(Map<String, Object> params);

    /**
     * 查询当前订单是否有活动
     * @param goodsId
     * @return com.crawler.horien.model.HelpOrder
     */
    HelpOrder findStartOrder( Integer goodsId);

    /**
     * 根据订单号更新订单状态
     * @param orderNo
     * @param i
     * @return void
     */
    void updateOrderStateByNo(String orderNo, int i);

    /**
     * 订单id查询当前未完成的订单详情
     * @param orderId
     * @return com.crawler.horien.vo.OrderDetailVo
     */
    OrderDetailVo findOrderDetailById(String orderId);

    /**
     * 转发内容参加好友的助力
     * @param helpVo
     * @param dto
     * @return java.lang.String
     */
    String createTohelpOrder(HelpVo helpVo, HelpDto dto, CacheUser user);

    /**
     * 根据订单号查询
     * @param out_trade_no
     * @return com.crawler.horien.model.HelpOrder
     */
    HelpOrder findByOrderNum(String out_trade_no);

    /**
     * 获得当前已经开启的助力活动（一个活动只允许开启一次）
     * @param goodsId
     * @return
     */
    Help findByUserStart(Long goodsId);

    //过期助力退款
    void deleteOverdueHelp();

}
