package com.crawler.horien.service;

import com.crawler.horien.model.LuckdrawOrder;
import com.crawler.horien.vo.LuckydrawUserVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.util.List;
import java.util.Map;

/**
 * findOrderDetailById looks up by a String id and selectByOrderNum by the order number, and both
 * return OrderDetailVo. findListByActivityId takes an Integer. updateStateByNo takes the status as
 * a primitive int.
 */
public interface LuckydrawOrderService {

    /**
     * 获取活动已经开奖参考订单列表
     * @param params
     * @return java.util.List<com.crawler.horien.vo.LuckydrawUserVo>
     */
    List<LuckydrawUserVo> findList(Map<String, Object> params);

    /**
     * 获取活动参与的订单
     * @param id
     * @return java.util.List<com.crawler.horien.model.LuckdrawOrder>
     */
    List<LuckdrawOrder> findListByActivityId(Integer id);

    /**
     * 查询订单
     * @param id
     * @return com.crawler.horien.vo.OrderDetailVo
     */
    OrderDetailVo findOrderDetailById(String id);

    /**
     * 更新订单状态
     * @param orderNum
     * @return void
     */
    void updateStateByNo(String orderNum,int status);

    /**
     * 根据编号查询订单信息
     * @param orderSn
     * @return com.crawler.horien.vo.OrderDetailVo
     */
    OrderDetailVo selectByOrderNum(String orderSn);



}
