package com.crawler.horien.service;

import com.crawler.horien.enums.PayType;
import com.crawler.horien.model.Indent;
import com.crawler.horien.vo.IndentListVo;
import com.crawler.horien.vo.IndentStatusNumVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OrderDetailVo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * paySuccess takes the status as a String, while updateStatus takes it as a primitive int.
 */
public interface IndentService {

    List<IndentVo> findList(Map<String, Object> params);


    /**
     * findById looks up the whole order by a Long id. findIndentListById looks up a single order
     * item.
     */
    IndentVo findById(Long orderId);

    /**
     * 修改订单状态
     * @param id
     * @param status
     */
    void updateStatus(Long id, int status);

    /**
     * 查询
     * @return java.util.List<com.crawler.horien.vo.IndentStatusNumVo>
     */
    List<IndentStatusNumVo> countUserOrderGroupByStatus();

    /**
     * 根据订单号查询
     * @param orderNumber
     * @return com.crawler.horien.vo.IndentVo
     */
    IndentVo findByIndentNum(String orderNumber);

    /**
     * 更新支付之后的信息
     * @param outTradeNo
     * @param status
     * @param tradeNo
     * @return void
     */
    void paySuccess(String outTradeNo, String status, String tradeNo, PayType payType);


    /**
     * 根据订单号提醒发货
     * @param orderNo
     * @return void
     */
    void tipExpressByOrderNo(String orderNo);

    /**
     * 根据时间段查询更新订单
     * @param startTime
     * @param endTime
     * @return java.util.List<com.crawler.horien.vo.IndentVo>
     */
    List<IndentVo> findListUpdate(String startTime, String endTime);

    /**
     * CCS获奖信息同步，众筹、众筹补单
     * @param detail
     * @return void
     */
    void syncCcsWinning(OrderDetailVo detail);

    /**
     * 批量同步开奖信息
     * @param orderList
     * @return void
     */
    void batchSyncCcsWinning(List<OrderDetailVo> orderList);

    /**
     * 根据id查询普通订单信息
     * @param indentListId
     * @return com.crawler.horien.vo.IndentListVo
     */
    IndentListVo findIndentListById(Long indentListId);


    /**
     *  根据订单id 和状态改变订单项的状态 通过评价，修改成功后添加用户积分
     * @param indentListId 订单项id
     * @param userId 用户id
     * @param status 待评价
     */
    void updateIndentListStatus(Long indentListId, int status, Long userId);


    /**
     *  根据订单id 和状态改变订单项的状态
     * @param indentListId 订单项id
     * @param status 待评价
     */
    void updateIndentListStatus(Long indentListId, int status);

    /**
     * 获取用户待发货数量
     * @param userId
     * @return java.lang.Integer
     */
    Integer selectNoReceive(Long userId);


    /**
     * findByIndentNumAno takes an order number like findByIndentNum and returns the same IndentVo
     * type.
     */
    IndentVo findByIndentNumAno(String orderNumber);


    /**
     * insertRefundRecord takes an id, a BigDecimal sum, a reason string and several int codes. The
     * implementation sets what each code means.
     */
    void insertRefundRecord(Long id, BigDecimal sum, int typeProduction, String reason, int goodsStatus, String buyerGoodsStatus, String string);

    /**
     *  订单退货，恢复库存
     */
    void retrunsStockNum();

    /**
     *  订单退货，计算金币和积分使用情况
     */
    void refundMoneyAndPointAndCoin(Indent indent);

    /**
     * updateActType identifies the order by its number string and sets an int value.
     */
    void updateActType(String indentNum, int actTimeOut);

    /**
     * refundStockNum works on a single Long id, while retrunsStockNum takes no arguments.
     */
    void refundStockNum(Long id);

    /**
     *  确认收货后定义订单为收货完成，并且订单的次数变成一次，设置返回积分和金币可用
     */
    void receive(Long orderId);

    /**
     * This overload of receive also takes the user id.
     */
    void receive(Long orderId, Long userId);
}
