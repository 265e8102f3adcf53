/*
 * Declares crowd-activity listing and lookup plus argument-free maintenance calls for state
 * updates, order counts, overdue removal and refunds.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.CrowdActivity;
import com.crawler.horien.vo.CrowdActivityVo;

import java.util.List;
import java.util.Map;

public interface CrowdActivityService {

    /**
     * 获取当前正在进行的活动
     * @param params
     * @return java.util.List<com.crawler.horien.vo.CrowdActivityVo>
     */
    List<CrowdActivityVo> findList(Map<String, Object> params);

    /**
     * 获取当前参数的活动详情
     * @param id
     * @return
     */
    CrowdActivityVo fingById(String id);

    /**
     * 更新活动状态
     */
    void updateStatebyTime();

    /**
     * Takes a CrowdActivity model, while the lookups return CrowdActivityVo.
     */
    void updateByPrimaryKeySelective(CrowdActivity activity);

	void updateCrowOrderAndCount();

    void deleteOverdueSeckill();

    /**
     * 众筹订单失败退款
     */
    void crowdFailToRefund();

    /**
     * Takes no argument, like crowdFailToRefund.
     */
    void indentCrowdRefund();
}
