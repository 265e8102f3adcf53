/*
 * Serves the signed-in buyer's goods orders under the v2 API: a paged list, detail lookups by id
 * or by order number, cancellation, confirming receipt, evaluation and a shipping reminder.
 * Handlers read the caller id from UcManager, load the order through IndentService and, in several
 * of them, compare that id with the order's buyer id as strings before acting. Failures surface as
 * SimpleException carrying a user-facing message; success either returns order data or nothing.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.dto.EvaluateDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.EvaluateService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.vo.IndentListVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "v2OrderController")
@RequestMapping(value = "v{version}/orders")
@ApiVersion(2.0f)
public class OrderController {

    @Autowired
    private IndentService indentService;
    @Autowired
    private EvaluateService evaluateService;

    /**
     * 获取当前用户的传统订单列表
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public PageInfo<IndentVo> getList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                      @RequestParam(value = "size", defaultValue = "8") Integer size,
                                      String status) {
        // PageHelper pages the next query run on this thread, so this call must come right before
        // findList. With the defaults (page 1, size 8) the first 8 rows come back; page 3 would
        // return rows 17 to 24.
        PageHelper.startPage(page, size);
        // Filter map handed to the service query; its keys are the names the query reads.
        Map<String, Object> map = new HashMap<>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        // Status is filtered only when the client sends one; without it, orders in every status
        // are listed.
        if (status != null) {
            map.put("status", String.valueOf(status));
        }
        // Limits the list to GOODS-type orders, so orders of other act types never appear here.
        map.put("actType", IndentType.GOODS.getIndex());
        List<IndentVo> list = indentService.findList(map);
        // Wraps the paged result for the response body.
        PageInfo<IndentVo> pageInfo = new PageInfo<>(list);
        return pageInfo;
    }

    /**
     * 订单评价
     */
    @RequestMapping(value = "/evaluate", method = RequestMethod.POST)
    @ResponseBody
    public void evaluate(@RequestBody EvaluateDto evaluateDto) {
        // Passes the order id and the per-item evaluations to the service in a single batch call.
        evaluateService.batchAdd(evaluateDto.getIndentId(), evaluateDto.getItems());
    }

    /**
     * 主动确认收货
     */
    @RequestMapping(value = "/{id}/receive", method = RequestMethod.POST)
    @ResponseBody
    public void receive(@PathVariable("id") Long id) {
        Long userId = UcManager.getLongUserId();
        IndentVo vo = indentService.findById(id);
        if (vo == null) {
            throw new SimpleException("订单不存在");
        }
        // Buyer id is stored as a string, so the numeric user id is converted first; user 42
        // matches only a buyer id of exactly "42".
        if (!userId.toString().equals(vo.getBuyerId())) {
            throw new SimpleException("不能对他人订单进行收货");
        }
        // Only status 2 may be confirmed; every other status, including one already received, gets
        // the same failure message.
        if (vo.getStatus() == 2) {
            indentService.receive(vo.getIndentId());
        } else {
            throw new SimpleException("操作失败或已经确认收货");
        }
    }

    /**
     * 订单列表综合（根据订单列表id确认收货）
     */
    @RequestMapping(value = "/item/{itemId}/receive", method = RequestMethod.GET)
    @ResponseBody
    public void receiveAno(@PathVariable("itemId") Long itemId) {
        Long userId = UcManager.getLongUserId();
        // The path id names an order-list entry, not a whole order; its order id and warehouse id
        // go to the two-argument receive overload.
        IndentListVo vo = indentService.findIndentListById(itemId);
        if (vo == null) {
            throw new SimpleException("订单不存在");
        }
        if (!userId.toString().equals(vo.getBuyerId())) {
            throw new SimpleException("不能对他人订单进行收货");
        }
        // Same status-2 rule as receive.
        if (vo.getStatus() == 2) {
            indentService.receive(vo.getIndentId(), vo.getWarehouseId());
        } else {
            throw new SimpleException("操作失败或已经确认收货");
        }
    }

    /**
     * 根据id获取订单详情
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public IndentVo getDetail(@PathVariable("id") Long id) {
        Long userId = UcManager.getLongUserId();
        // Looks the order up by its numeric id; the order-number lookup is used by the check
        // endpoint instead.
        IndentVo vo = indentService.findById(id);
        if (vo == null) {
            throw new SimpleException("订单不存在");
        }
        if (!userId.toString().equals(vo.getBuyerId())) {
            throw new SimpleException("不能查看他人订单");
        }
        return vo;
    }

    /**
     * 根据id取消订单
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public void delete(@PathVariable("id") Long id) {
        IndentVo vo = indentService.findById(id);
        Long userId = UcManager.getLongUserId();
        if (vo == null) {
            throw new SimpleException("订单不存在");
        }
        // Checks run in order: an already-cancelled order (status 5) gets its own message, any
        // other status except 0 is refused, and only then is ownership checked.
        if (vo.getStatus() == 5) {
            throw new SimpleException("订单已取消");
        }
        if (vo.getStatus() != 0) {
            throw new SimpleException("该订单不可以取消");
        }
        if (!userId.toString().equals(vo.getBuyerId())) {
            throw new SimpleException("不能对他人订单取消");
        }
        // Status is set to 5 first, then the order's stock quantities are handed back through
        // refundStockNum.
        indentService.updateStatus(vo.getIndentId(), 5);
        indentService.refundStockNum(vo.getIndentId());
    }

    /**
     * 催发货
     */
    @RequestMapping(value = "/{order_num}/urge", method = RequestMethod.POST)
    @ResponseBody
    public void tipExpress(@PathVariable("order_num") String orderNum) {
        // Looks the order up by order number rather than by id.
        IndentVo vo = indentService.findByIndentNum(orderNum);
        if (vo == null) {
            throw new SimpleException("订单不存在");
        }
        // Only status 1 passes; any other status is refused with the message the code gives.
        if (vo.getStatus() != 1) {
            throw new SimpleException("订单未发货");
        }
        // A tip flag of 1 marks a reminder already sent, so a second request is refused.
        if (vo.getTip() == 1) {
            throw new SimpleException("已提醒过");
        }
        indentService.tipExpressByOrderNo(orderNum);
    }

    /**
     * 通过订单号查询订单详情
     */
    @RequestMapping(value = "/{orderNum}/check", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> orderDetail(@PathVariable("orderNum") String orderNum) {
        Map<String, Object> map = new HashMap<>();
        IndentVo vo = indentService.findByIndentNum(orderNum);
        if (vo == null) {
            throw new SimpleException("订单不存在");
        }
        if (!UcManager.getLongUserId().toString().equals(vo.getBuyerId())) {
            throw new SimpleException("不能查看他人订单");
        }
        // Wraps the order in a code/msg/data envelope, unlike getDetail, which returns the order
        // object directly.
        map.put("code", 1);
        map.put("msg", "成功");
        map.put("data", vo);
        return map;
    }

}
