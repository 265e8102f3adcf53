/*
 * Serves REST endpoints under /wish for the current user's wishes. They create at most one wish
 * per calendar day, read one wish or a page of them, join a fulfilled wish by placing an order,
 * confirm receipt and read an order. Each handler takes the user id from UcManager and passes it
 * with filters in a map to WishService. Confirming receipt also moves the matching indent through
 * IndentService.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.WishDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.model.WishOrder;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.service.WishService;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.WishVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/wish","v{version}/wish"})
@ApiVersion(1.0f)
public class WishController {
	@Autowired
    private WishService wishService;

	@Autowired
    private IndentService indentService;
	
	@Autowired
    private UserService userService;

	
	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public WishDto putArticle(@RequestBody WishDto wish) throws ParseException {
		Long userId = UcManager.getLongUserId();
		Date date = new Date();
		// Today's bounds are built as "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59" in the
		// server's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String format = sdf.format(date);
		String start = format + " 00:00:00";
		String end = format + " 23:59:59";
		Map<String,Object> map =new HashMap<>();
		map.put("start", start);
		map.put("end", end);
		map.put("userId", userId);
		Integer count = wishService.findIsExit(map);
		// Any wish already in today's range blocks a new one; this runs before the field checks.
		if (count>0) {
			throw new SimpleException("\u60a8\u4eca\u5929\u5df2\u7ecf\u8bb8\u613f\u4e86\uff0c\u660e\u5929\u518d\u6765\u5427\uff01");
		}
		// Assert.notNull rejects only null with an IllegalArgumentException; empty strings pass.
		Assert.notNull(wish.getGoodsName(),"\u5546\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
		Assert.notNull(wish.getPayScore(),"\u652f\u4ed8\u79ef\u5206\u4e0d\u80fd\u4e3a\u7a7a");
		Assert.notNull(wish.getPayMoney(),"\u652f\u4ed8\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
		Assert.notNull(wish.getContent(),"\u5fc3\u613f\u611f\u60f3\u4e0d\u80fd\u4e3a\u7a7a");
		// The owner always comes from the login, overriding any userId in the body.
		wish.setUserId(userId);
		return wishService.saveWish(wish);
	}
	
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseBody
	public WishVo getGoodsDetail(@PathVariable("id") String id,String status) {
		Map<String,Object> map=new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		map.put("wishId", id);
		// Status filters only when non-empty; the lookup is also limited to the caller's id, so
		// the cached portrait is the caller's.
		if (!StringUtils.isNullOrEmpty(status)) {
			map.put("status", status);
		}
		WishVo vo = wishService.findVoById(map);
		if (vo==null) {
			throw new SimpleException("不存在的愿望");
		}
		CacheUser cacheUser = userService.getFromCache(userId);
		vo.setPortrait(cacheUser.getPortrait());
		return vo;
	}

	@RequestMapping(value = "/list", method = RequestMethod.GET)
	@ResponseBody
	public PageInfo searchGoodsList(@RequestParam(value = "page", defaultValue = "1") Integer page,
			@RequestParam(value = "size", defaultValue = "8") Integer size, String status) {
		// PageHelper pages the next query run on this thread, which is findList below; the page
		// and size defaults are 1 and 8.
		PageHelper.startPage(page, size);
		Map<String,Object> map=new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		// Status is put even when null, leaving the filter to the query.
		map.put("status", status);
		List<WishVo> list = wishService.findList(map);
		PageInfo pageInfo = new PageInfo<>(list);
		return pageInfo;
	}

	
	@RequestMapping(value = "/join/{id}", method = RequestMethod.POST)
	@ResponseBody
	public  Map<String,Object> join(@PathVariable("id") String id,@RequestBody OrderDto dto,HttpServletRequest request) {
		Map<String,Object> map=new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		map.put("wishId", id);
		WishVo vo = wishService.findVoById(map);
		if (vo==null) {
			throw new SimpleException("\u4e0d\u5b58\u5728\u7684\u613f\u671b");
		}
		// Only wishes in state 1 can be joined; a shipping address is required as well.
		if (vo.getState()!=1) {
			throw new SimpleException("\u613f\u671b\u8fd8\u672a\u5b9e\u73b0\u6216\u5df2\u5151\u73b0");
		}
		if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
			throw new SimpleException("\u672a\u9009\u62e9\u6536\u8d27\u5730\u5740");
		}
		// PayScore is a string parsed as a double, so non-numeric text throws
		// NumberFormatException; a positive score requires usePoints.
		if (Double.parseDouble(vo.getPayScore())>0&&StringUtils.isNullOrEmpty(dto.getUsePoints())) {
			throw new SimpleException("\u8bf7\u9009\u62e9\u79ef\u5206\u652f\u4ed8");
		}
		String indentNum = wishService.createOrder(vo, dto);
		map.put("code", 1);
		map.put("msg", "\u53c2\u4e0e\u6210\u529f");
		map.put("data", indentNum);
		return map;
	}

	
	@RequestMapping(value = "/receive/{num}", method = RequestMethod.GET)
	@ResponseBody
	public void receive(@PathVariable("num") String num) {
		Long userId = UcManager.getLongUserId();
		WishOrder order = wishService.findOrderByOrderNumber(num);
		if (order==null) {
			throw new SimpleException("\u8ba2\u5355\u4e0d\u5b58\u5728");
		}
		// Ownership is compared through the string form of both ids.
		if (!userId.toString().equals(order.getUserId().toString())) {
			throw new SimpleException("\u4e0d\u80fd\u5bf9\u4ed6\u4eba\u8ba2\u5355\u8fdb\u884c\u6536\u8d27");
		}
		// Only state 1 moves to 2, and an indent with the same number, if any, gets status 3;
		// every other state is rejected.
		if (order.getState()==1) {
			order.setState(2);
			order.setUpdateTime(new Date());
			wishService.updateOrder(order);
			IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
			if (vo!=null) {
				indentService.updateStatus(vo.getIndentId(),3);
			}
		}else {
			throw new SimpleException("\u64cd\u4f5c\u5931\u8d25\u6216\u5df2\u7ecf\u786e\u8ba4\u6536\u8d27");
		}
	}

	@RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String,Object> orderDetail(@PathVariable("id") String id) {
		Map<String,Object> map=new HashMap<>();
		OrderDetailVo vo = wishService.findOrderDetailById(id);
		// A missing order and another user's order give the same code 0 reply.
		if (vo==null || !UcManager.getLongUserId().equals(vo.getUserId())) {
			map.put("code", 0);
			map.put("msg", "\u6ca1\u6709\u8be5\u8ba2\u5355");
		}else {
			map.put("code", 1);
			map.put("msg", "\u6210\u529f");
			map.put("data", vo);
		}
		return map;
	}
}
