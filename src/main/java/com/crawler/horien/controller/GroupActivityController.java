/*
 * Serves the group-buy endpoints under /group and its versioned prefix: listing activities near
 * the caller, showing one, joining it, and managing the caller's resulting orders. All handlers
 * except share identify the caller through UcManager.getLongUserId(). They pass lookups and writes
 * to GroupActivityService, and IndentService is updated alongside whenever an order's state
 * changes. Paged endpoints call PageHelper.startPage right before their service query, so only
 * that query is paged. Depending on the endpoint, failures come back either as a code/msg map or
 * as a thrown SimpleException.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.GroupOrder;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.GroupActivityService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.GroupActivityVo;
import com.crawler.horien.vo.GroupOrderVo;
import com.crawler.horien.vo.GroupShareVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.JoinUserVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 拼团活动
 *
 */
@RestController
@RequestMapping({ "/group", "v{version}/group" })
@ApiVersion(1.0f)
public class GroupActivityController {

	@Autowired
	private GroupActivityService groupActivityService;

	@Autowired
	private IndentService indentService;

	@Autowired
	private UserService userService;

	// Filters activities by the caller's cached city and province, so the results depend on this
	// user's entry in the local user cache.
	@RequestMapping(value = "/list", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo getList(@RequestBody SimpleDto dto) {
		Map<String, Object> map = new HashMap<String, Object>();

		CacheUser user = LocalUserCacheManager.get(UcManager.getLongUserId());

		// PageHelper pages the next query run on this thread, so no other query may run between
		// this call and findList.
		PageHelper.startPage(dto.getPage(), dto.getSize());

		map.put("city", user.getCity());
		map.put("province", user.getProvince());

		List<GroupActivityVo> list = groupActivityService.findList(map);

		PageInfo pageInfo = new PageInfo(list);

		return pageInfo;
	}

	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> get(@PathVariable("id") String id) {
		Map<String, Object> map = new HashMap<String, Object>();

		GroupActivityVo vo = groupActivityService.fingById(id, UcManager.getLongUserId());

		// A missing activity is reported in the body with code 0, not as an HTTP error.
		if (vo == null) {
			map.put("code", 0);
			map.put("msg", "没有该活动");
		} else {
			map.put("code", 1);
			map.put("msg", "成功");
			map.put("data", vo);
		}
		return map;
	}

	// Checks run in a fixed order: the activity exists, it has started, it has not ended, an
	// address was chosen, and points were chosen if needed. The first failure returns early and no
	// order is created.
	@RequestMapping(value = "/join/{id}", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> join(@PathVariable("id") String id, @RequestBody OrderDto dto,
			HttpServletRequest request) {

		Map<String, Object> map = new HashMap<String, Object>();

		GroupActivityVo vo = groupActivityService.fingById(id, UcManager.getLongUserId());

		if (vo == null) {
			// Failure codes here are the string "0", while success below uses the integer 1, so
			// clients see different JSON types for code.
			map.put("code", "0");
			map.put("msg", "活动不存在");
			return map;
		}

		// Per the messages, state 0 means not started and state 2 means ended; every other state
		// is let through.
		if (vo.getState() == 0) {
			map.put("code", "0");
			map.put("msg", "活动尚未开始");
			return map;
		}

		if (vo.getState() == 2) {
			map.put("code", "0");
			map.put("msg", "活动已结束");
			return map;
		}

		if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
			map.put("code", "0");
			map.put("msg", "未选择收货地址");
			return map;
		}

		// groupScore is a numeric string. For example, "10" parses to 10.0, which is greater than
		// 0, so the caller must send usePoints; "0" skips the check. A non-numeric value makes
		// parseDouble throw.
		if (Double.parseDouble(vo.getGroupScore()) > 0d) {
			if (StringUtils.isNullOrEmpty(dto.getUsePoints())) {
				map.put("code", "0");
				map.put("msg", "请选择积分支付");
				return map;
			}
		}

		String indentNum = groupActivityService.createOrder(vo, dto, UcManager.getLongUserId(), request);

		map.put("code", 1);
		map.put("msg", "参与成功");
		map.put("data", indentNum);

		return map;
	}

	/**
	 * actState =0参加的;actState = 1 发起的;
	 */
	@RequestMapping(value = "/record", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo record(@RequestBody SimpleDto dto) {

		// Paging starts before the branch, and whichever list query runs next consumes it.
		PageHelper.startPage(dto.getPage(), dto.getSize());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", UcManager.getLongUserId());

		List<GroupOrderVo> list = null;

		// When actState is null, neither query runs and the list stays null.
		if (dto.getActState() != null) {
			// Per the doc above, 0 lists groups the caller joined, and any other value lists
			// groups the caller started. The value is also passed to the query as the isStart
			// string.
			if (dto.getActState() == 0) {
				map.put("isStart", dto.getActState() + "");
				list = groupActivityService.findJoinOrderList(map);
			} else {
				map.put("isStart", dto.getActState() + "");
				list = groupActivityService.findStartOrderList(map);
			}
		}

		PageInfo pageInfo = new PageInfo(list);

		return pageInfo;
	}

	@RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> orderDetail(@PathVariable("id") String id) {
		Map<String, Object> map = new HashMap<String, Object>();

		OrderDetailVo vo = groupActivityService.findOrderDetailById(id);

		// Another user's order gets the same reply as a missing one, so the two cases cannot be
		// told apart.
		if (vo == null || !UcManager.getLongUserId().equals(vo.getUserId())) {
			map.put("code", 0);
			map.put("msg", "没有该活动");
		} else {
			map.put("code", 1);
			map.put("msg", "成功");
			map.put("data", vo);
		}
		return map;
	}

	@RequestMapping(value = "/receive/{num}", method = RequestMethod.GET)
	@ResponseBody
	public void receive(@PathVariable("num") String num) {
		Long userId = UcManager.getLongUserId();

		GroupOrder order = groupActivityService.findByOrderNum(num);

		if (order == null) {
			throw new SimpleException("订单不存在");
		}

		// Comparing through toString compares the ids by their text rather than by object
		// reference.
		if (!userId.toString().equals(order.getUserId().toString())) {
			throw new SimpleException("不能对他人订单进行收货");
		}

		// Only state 1 (shipped, per the cancel message) can be received. The group order moves to
		// 2, and the indent with the same order number moves to status 3; if there is no indent,
		// that step is skipped.
		if (order.getState() == 1) {
			groupActivityService.updateOrderStateByNo(order.getOrderNumber(), 2);
			IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
			if (vo != null) {
				indentService.updateStatus(vo.getIndentId(), 3);
			}
		} else {
			throw new SimpleException("操作失败或已经确认收货");
		}
	}

	@RequestMapping(value = "/order/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public void delete(@PathVariable("id") Long id) {
		Long userId = UcManager.getLongUserId();

		GroupOrder order = groupActivityService.findOrderById(id);

		if (order == null) {
			throw new SimpleException("订单不存在");
		}

		if (!userId.toString().equals(order.getUserId().toString())) {
			throw new SimpleException("不能对他人订单进行取消");
		}

		// Shipped (1) or received (2) orders are refused. Every other state, including 5 itself,
		// is set to 5.
		if (order.getState() == 1 || order.getState() == 2) {
			throw new SimpleException("订单已发货或已收货，不能取消");
		}

		// The group order and its indent are both set to 5, with the indent found by the order
		// number.
		groupActivityService.updateOrderStateByNo(order.getOrderNumber(), 5);
		IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
		if (vo != null) {
			indentService.updateStatus(vo.getIndentId(), 5);
		}
	}

	@RequestMapping(value = "/share/{orderNo}", method = RequestMethod.GET)
	@ResponseBody
	public GroupShareVo share(@PathVariable("orderNo") String orderNo) {
		GroupShareVo vo = groupActivityService.findShareVoByOrderNo(orderNo);

		if (vo == null) {
			throw new SimpleException("拼团活动不存在");
		}

		List<JoinUserVo> joinUserList = groupActivityService.findJoinUserList(vo.getGroupResultId());

		// A null or empty result is replaced by a fresh list so the append below always has a list
		// to work on.
		if (joinUserList == null || joinUserList.size() == 0) {
			joinUserList = new ArrayList<JoinUserVo>();
		}
		// The order's own user is appended last as a synthetic entry with costScore "1", so the
		// list holds the joiners plus the starter.
		JoinUserVo u = new JoinUserVo();
		u.setUserId(vo.getUserId());
		u.setPortrait(vo.getPortrait());
		u.setNickName(vo.getNickName());
		u.setLoginName(vo.getLoginName());
		u.setCreateTime(vo.getCreateTime());
		u.setCostScore("1");

		joinUserList.add(u);
		vo.setJoinUserList(joinUserList);

		return vo;
	}
}
