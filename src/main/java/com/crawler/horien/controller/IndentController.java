/*
 * Order endpoints for the signed-in buyer: a paged list of goods orders, detail by id or by order
 * number, confirming receipt, cancelling, a shipment reminder, the latest order of a type, and
 * posting an evaluation. Several handlers take the user id from UcManager and refuse orders whose
 * buyerId string differs from it. Every refusal is a SimpleException. The status codes checked
 * here are 0 for cancellable, 1 for reminders, 2 for receipt and 5 for cancelled.
 */
package com.crawler.horien.controller;

import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.EvaluateService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.util.MsgSecCheckUtils;
import com.crawler.horien.vo.IndentListVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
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

/**
 * Reachable under both the indent and orders prefixes, with and without a version segment.
 */
@RestController
@RequestMapping({
    "/indent", "v{version}/indent",
    "/orders", "v{version}/orders"
})
@ApiVersion(1.0F)
public class IndentController {

	@Autowired
	private IndentService indentService;
	@Autowired
	private EvaluateService evaluateService;

	/**
	 * 获取订单列表
	 * 
	 * @param page
	 * @param size
	 * @param status
	 * @return PageInfo
	 */
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	@ResponseBody
	public PageInfo getList(@RequestParam(value = "page", defaultValue = "1") Integer page,
			@RequestParam(value = "size", defaultValue = "8") Integer size, String status) {

		// PageHelper paginates the next query on this thread, so startPage must stay right before
		// findList; page is 1-based, so page 2 with size 8 covers rows 9 to 16.
		PageHelper.startPage(page, size);

		Map<String, Object> map = new HashMap<String, Object>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		// Without status, the user's orders of every status are listed; actType limits the result
		// to goods orders.
		if (status != null) {
			map.put("status", String.valueOf(status));
		}
		map.put("actType", IndentType.GOODS.getIndex());
		
		List<IndentVo> list = indentService.findList(map);

		PageInfo pageInfo = new PageInfo(list);

		return pageInfo;
	}

	/**
	 * 评价
	 * 
	 * @param dto
	 */
	@RequestMapping(value = "/evaluate", method = RequestMethod.POST)
	@ResponseBody
	public SimpleVo evaluate(@RequestBody SimpleDto dto) {

		// id, content and ids are all required; content must then pass MsgSecCheckUtils.check
		// before addEvaluate stores the evaluation.
		if (StringUtils.isNullOrEmpty(dto.getId()) || StringUtils.isNullOrEmpty(dto.getContent())
				|| StringUtils.isNullOrEmpty(dto.getIds())) {
			throw new SimpleException("参数有误");
		} else {
			if(!MsgSecCheckUtils.check(dto.getContent())) {
				throw new SimpleException("评论含有敏感词");
			}
			evaluateService.addEvaluate(dto);
			return new SimpleVo(true);
		}
	}

	/**
	 * 确认收货
	 * 
	 * @param id
	 */
	@RequestMapping(value = "/receive/{id}", method = RequestMethod.POST)
	@ResponseBody
	public void receive(@PathVariable("id") Long id) {
		Long userId = UcManager.getLongUserId();

		IndentVo vo = indentService.findById(id);

		if (vo == null) {
			throw new SimpleException("订单不存在");
		} else if (!userId.toString().equals(vo.getBuyerId())) {
			throw new SimpleException("不能对他人订单进行收货");
		} else {
			// Only status 2 can be received; any other status, including one already received, is
			// refused.
			if (vo.getStatus() == 2) {
				indentService.receive(vo.getIndentId());
			} else {
				throw new SimpleException("操作失败或已经确认收货");
			}
		}
	}
	
	/**
	 * 确认收货
	 * 
	 * @param id
	 */
	@RequestMapping(value = "/receiveAno/{id}", method = RequestMethod.GET)
	@ResponseBody
	public void receiveAno(@PathVariable("id") Long id) {
		Long userId = UcManager.getLongUserId();

		// Same rules as receive, but reads the list view so the warehouse id can be passed to
		// receive.
		IndentListVo vo = indentService.findIndentListById(id);

		if (vo == null) {
			throw new SimpleException("订单不存在");
		} else if (!userId.toString().equals(vo.getBuyerId())) {
			throw new SimpleException("不能对他人订单进行收货");
		} else {
			if (vo.getStatus() == 2) {
				indentService.receive(vo.getIndentId(),vo.getWarehouseId());
			} else {
				throw new SimpleException("操作失败或已经确认收货");
			}
		}
	}

	/**
	 * 根据订单Id获取订单详情
	 * 
	 * @param id
	 * @return IndentVo
	 */
	@RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
	@ResponseBody
	public IndentVo getDetail(@PathVariable("id") Long id) {
		Long userId = UcManager.getLongUserId();
		IndentVo vo = indentService.findById(id);
		// A foreign order gets the same not-found message as a missing one.
		if (vo == null || !String.valueOf(userId).equals(vo.getBuyerId())) {
			throw new SimpleException("订单不存在");
		}

		return vo;

	}

	/**
	 * 取消指定订单
	 * 
	 * @param id
	 */
	@RequestMapping(value = "/order/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public void delete(@PathVariable("id") Long id) {
		Long userId = UcManager.getLongUserId();
		IndentVo vo = indentService.findById(id);
		if (vo == null || !String.valueOf(userId).equals(vo.getBuyerId())) {
			throw new SimpleException("订单不存在");
		}

		// Status 5 means already cancelled; any other status except 0 can't be cancelled.
		if (vo.getStatus() == 5) {
			throw new SimpleException("订单已取消");
		} else if (vo.getStatus() != 0) {
			throw new SimpleException("该订单不可以取消");
		}
		// The order is marked 5 first, then refundStockNum returns its stock.
		indentService.updateStatus(vo.getIndentId(), 5);
		// 库存归还
		indentService.refundStockNum(vo.getIndentId());

	}

	/**
	 * 提醒发货
	 * 
	 * @param orderNum
	 */
	@RequestMapping(value = "/tip/{order_num}", method = RequestMethod.GET)
	@ResponseBody
	public void tipExpress(@PathVariable("order_num") String orderNum) {
		// Reminders need status 1 and a tip flag not yet 1; tipExpressByOrderNo then acts on the
		// order number.
		IndentVo vo = indentService.findByIndentNum(orderNum);
		if (vo == null) {
			throw new SimpleException("订单不存在");
		}
		if (vo.getStatus() != 1) {
			throw new SimpleException("订单未发货");

		}
		if (vo.getTip() == 1) {
			throw new SimpleException("已提醒过");

		}
		indentService.tipExpressByOrderNo(orderNum);

	}

	/**
	 * 根据订单号查询订单详情
	 * 
	 * @param orderNum
	 */
	@RequestMapping(value = "/checkOrder/{orderNum}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> orderDetail(@PathVariable("orderNum") String orderNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		Long userId = UcManager.getLongUserId();
		IndentVo vo = indentService.findByIndentNum(orderNum);
		if (vo == null || !String.valueOf(userId).equals(vo.getBuyerId())) {
			throw new SimpleException("订单不存在");
		}
		// The order is wrapped with code 1 and a message, and placed under data.
		map.put("code", 1);
		map.put("msg", "成功");
		map.put("data", vo);
		return map;
	}

	/**
	 * 当前用户该类型的最新订单，没有时返回 null
	 * @param actType
	 * @return
	 */
	@RequestMapping(value = "/findOrderNewInfo/{actType}", method = RequestMethod.GET)
	@ResponseBody
	public IndentVo orderNew(@PathVariable("actType") String actType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", UcManager.getLongUserId());
		map.put("actType", actType);
		// Limits the query to the first row of page one, so at most one order comes back; null is
		// returned when the user has none of that actType.
		PageHelper.startPage(1, 1);
		List<IndentVo> list = indentService.findList(map);
		return list.isEmpty() ? null : list.get(0);
	}

}
