/*
 * Serves the help-activity endpoints under /help and its versioned prefix. These cover listing and
 * showing activities, starting one for goods the caller cannot yet afford in points, contributing
 * to another user's activity, managing the caller's orders, and rendering a poster image. Handlers
 * get the caller from UcManager and user data from UserService's cache, and pass persistence to
 * HelpService. IndentService status is updated alongside whenever an order's state changes. The
 * poster endpoint combines a configured background, the goods cover and a WeChat mini-program QR
 * code through PlaybillUtils, then writes PNG bytes straight to the response.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.HelpDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.HelpOrder;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.GoodsService;
import com.crawler.horien.service.HelpService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.util.PlaybillUtils;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.HelpVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.social.config.WeixinConstant;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.weixin.utils.WeixinUtils;
import com.crawler.weixin.vo.AccessToken;
import com.github.pagehelper.PageHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 助力活动
 *
 */

@RestController
@RequestMapping({ "/help", "v{version}/help" })
@ApiVersion(1.0f)
public class HelpController {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private HelpService helpService;
	
	@Autowired
	private GoodsService goodsService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private IndentService indentService;

	@RequestMapping(value = "/list", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo getList(@RequestBody SimpleDto dto) {
		Map<String, Object> map = new HashMap<String, Object>();

		// PageHelper pages the next query on this thread, which must be findList.
		PageHelper.startPage(dto.getPage(), dto.getSize());

		// The type filter is added only when type is non-blank and parses to 1. A non-numeric type
		// makes Integer.valueOf throw NumberFormatException.
		if (StringUtils.isNotBlank(dto.getType()) && Integer.valueOf(dto.getType()) == 1) {
			map.put("type", 1);
		}
		List<HelpVo> list = helpService.findList(map);

		PageInfo pageInfo = new PageInfo(list);

		return pageInfo;
	}

	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> get(@PathVariable("id") String id) {
		Map<String, Object> map = new HashMap<String, Object>();

		HelpVo vo = helpService.fingById(id);

		if (vo == null) {
			map.put("code", 0);
			map.put("msg", "没有该活动");
		} else {
			map.put("code", 1);
			map.put("msg", "成功");
			// The joined users are fetched with a second query and attached before the activity is
			// returned.
			vo.setJoinUserVoList(helpService.findJoinUserList(vo.getHelpId()));
			map.put("data", vo);
		}
		return map;
	}

	// Starts a help activity. It is allowed only when the goods' point price exceeds the caller's
	// balance, and the shortfall becomes the score others must contribute.
	@RequestMapping(value = "/join", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> join(@RequestBody HelpDto help,Integer type,HttpServletRequest request) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", help.getGoodsId());
		// The map holding goodsId drives the goods lookup and is also handed to createOrder.
		GoodsVo vo = goodsService.findGoodsById(map);

		if (vo == null) {
			throw new SimpleException("商品不存在");
		}

		if (com.crawler.utils.StringUtils.isNullOrEmpty(help.getAddressId())) {
			throw new SimpleException("未选择收货地址");
		}

		CacheUser user = userService.getFromCache(UcManager.getLongUserId());

		// The shortfall is realPoints minus the caller's balance. For example, a price of 500 and
		// a balance of 300 leave 200 to raise.
		BigDecimal needPay = vo.getRealPoints().subtract(BigDecimal.valueOf(user.getPoints().doubleValue()));

		// compareTo(...) < 1 rejects a shortfall of zero or less. For example, a balance of 500 or
		// more against a price of 500 is refused.
		if(needPay.compareTo(BigDecimal.ZERO) < 1) {
			throw new SimpleException("积分足够,不能发起助力");
		}
		help.setNeedPayScore(needPay);
		// The service's map is returned unchanged, so its keys define this endpoint's response.
		Map<String, Object> map1 = helpService.createOrder(vo, help, user,map);

		return map1;
	}

	@RequestMapping(value = "/toHelp", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> tohelp(@RequestBody HelpDto help, HttpServletRequest request) {

		Map<String, Object> map = new HashMap<String, Object>();

		HelpVo vo = helpService.fingById(help.getHelpId());

		CacheUser user = userService.getFromCache(UcManager.getLongUserId());

		// The help's existence is checked only after the user has been read from the cache.
		if (vo == null) {
			throw new SimpleException("助力不存在");
		}
		// A help counts as finished only when its current score equals the target exactly.
		if(vo.getHelpScore().equals(vo.getCurrentScore())) {
			throw new SimpleException("助力已完成");
		}

		// The balance is checked against the request's goodsNum.
		if (user.getPoints() < help.getGoodsNum()) {
			throw new SimpleException("积分不足,不能参与助力");
		}
		if(user.getUserId() == vo.getUserId()) {
			throw new SimpleException("不能参与自己的助力");
		}

		
		String indentNum = helpService.createTohelpOrder(vo, help, user);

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

		PageHelper.startPage(dto.getPage(), dto.getSize());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", UcManager.getLongUserId());

		// isStart is set only when actState is given. Without it, findOrderList filters on userId
		// alone, and per the doc above 0 means joined and 1 means started.
		if (dto.getActState() != null) {
			
				map.put("isStart", dto.getActState() + "");
			}
		List<HelpVo> list = helpService.findOrderList(map);

		PageInfo pageInfo = new PageInfo(list);
		// The list is set on the page info again after the constructor.
		pageInfo.setItems(list);

		return pageInfo;
	}

	@RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> orderDetail(@PathVariable("id") String id) {
		Map<String, Object> map = new HashMap<String, Object>();

		OrderDetailVo vo = helpService.findOrderDetailById(id);

		// Another user's order gets the same reply as a missing one.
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

		HelpOrder order = helpService.findByOrderNum(num);

		if (order == null) {
			throw new SimpleException("订单不存在");
		}

		if (!userId.toString().equals(order.getUserId().toString())) {
			throw new SimpleException("不能对他人订单进行收货");
		}

		// Only state 1 can be received. The help order moves to 2, and the indent with the same
		// order number moves to status 3 if it exists.
		if (order.getState() == 1) {
			helpService.updateOrderStateByNo(order.getOrderNumber(), 2);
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
	public void delete(@PathVariable("id") Integer id) {
		Long userId = UcManager.getLongUserId();

		HelpOrder order = helpService.findStartOrder(id);

		if (order == null) {
			throw new SimpleException("订单不存在");
		}

		if (!userId.toString().equals(order.getUserId().toString())) {
			throw new SimpleException("不能对他人订单进行取消");
		}

		// Shipped (1) or received (2) orders are refused. Every other state is set to 5 on both
		// the help order and its indent.
		if (order.getState() == 1 || order.getState() == 2) {
			throw new SimpleException("订单已发货或已收货，不能取消");
		}
		helpService.updateOrderStateByNo(order.getOrderNumber(), 5);
		IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
		if (vo != null) {
			indentService.updateStatus(vo.getIndentId(), 5);
		}
	}
	
	/**
	* 生成助力海报
	*/
	@RequestMapping(value = "/{id:\\d+}/playbill", method = RequestMethod.GET)
	public void playbill(@PathVariable("id") String id, @RequestParam(value = "from", required = false) String from,
			 HttpServletResponse response) throws MalformedURLException, IOException {
	
		// The path pattern accepts digits only, and a missing help ends the request with an empty
		// response and no error.
		HelpVo help = helpService.fingById(id);
		if(help == null){
		    return;
		}
		
		// The scene string carries the help id into the QR code so the scanned page can find the
		// activity.
		String scene = "id=" + id;

		AccessToken accessToken = WeixinUtils.getAccessToken(WeixinConstant.WEAPP_APP_ID, WeixinConstant.WEAPP_APP_SECRET);
		// The background URL is read from the help.playbill.bg property, falling back to a
		// built-in default.
		BufferedImage background =ImageIO.read(new URL(com.crawler.waf.config.WafProperties.getProperty("help.playbill.bg", "http://cdn.example/weapp/static/help/help_bg.png?imageMogr2/crop/!750x750a0a0")));
		// Image-processing parameters are appended to the cover URL to get a 158x166 image.
		BufferedImage cover = ImageIO.read(new URL(help.getIndexPhoto() + "?imageView2/1/w/158/h/166")); 
		byte[] bytes = WeixinUtils.createQrcodeUnlimit(accessToken, scene, "activities/help/detail", true);
		// A reply under 1024 bytes is treated as a text error, not an image, and logged. If it
		// reports an invalid token, a fresh token is fetched and the QR is requested once more.
		// Other errors go straight on to decoding.
		if (bytes.length < 1024) { // 生成失败
			String content = new String(bytes, "UTF-8");
			logger.error("生成失败 {}", content);
			if (content.contains("access_token is invalid")) {
				accessToken = WeixinUtils.getAccessToken(WeixinConstant.WEAPP_APP_ID, WeixinConstant.WEAPP_APP_SECRET);
				bytes = WeixinUtils.createQrcodeUnlimit(accessToken, scene, "activities/help/detail", true);
			}
		}
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		BufferedImage qrcode = ImageIO.read(in);
		// ImageIO.read returns null when the bytes are not a readable image, for example an error
		// body left after a failed retry.
		if (qrcode == null) {
			throw new SimpleException("二维码生成失败");
		}
		BufferedImage playbillImage = PlaybillUtils.generate(background, cover, help.getGoodsName(), qrcode);
		
		// The content type is set before the stream is obtained, and the PNG is written and
		// flushed without closing the stream.
		response.setContentType("image/png");
		OutputStream outputStream = response.getOutputStream();
		ImageIO.write(playbillImage, "png", outputStream);
		outputStream.flush();
	}
}
