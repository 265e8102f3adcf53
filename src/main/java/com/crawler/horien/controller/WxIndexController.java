/*
 * Serves the WeChat-facing endpoints for sign-in, phone binding, payment and the group-buy and
 * help activities. weixinIndex trades the OAuth code for a WeChat user, stores it in WxStorage
 * under its openId and puts that openId in the session, then redirects to index. index then sends
 * unbound users to the login page, or issues a token and renders the authorize view. getSmsCode
 * saves and sends a six-digit code, and bindPhone checks it before registering or updating the
 * user and logging them in. Orders with a cash part go through winxinJsPay and WeChat's unified
 * order API, while zero-cash orders settle in coinPay.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.WxStorage;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.TokenCacheManager;
import com.crawler.horien.common.cache.WeixinCacheManager;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.config.JacksonObjectMapper;
import com.crawler.horien.dto.HelpDto;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.enums.PayType;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.model.User;
import com.crawler.horien.service.GroupActivityService;
import com.crawler.horien.service.HelpService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.SeckillActivityService;
import com.crawler.horien.service.SmsRecordService;
import com.crawler.horien.service.UCService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sms.SmsUtils;
import com.crawler.horien.util.AESUtil;
import com.crawler.horien.util.CookieUtils;
import com.crawler.horien.util.IPUtil;
import com.crawler.horien.util.ParseToEntity;
import com.crawler.horien.util.SignUtil;
import com.crawler.horien.vo.GroupShareVo;
import com.crawler.horien.vo.HelpVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.JoinUserVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.res.utils.QiNiuUtils;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.utils.http.HttpUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.weixin.utils.WeixinUtils;
import com.crawler.weixin.vo.AccessToken;
import com.crawler.weixin.vo.WeixinAccessToken;
import com.crawler.weixin.vo.WeixinUser;
import com.crawler.weixin.vo.WxJsConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping({"/weixin", "v{version}/weixin"})
@ApiVersion(1.0f)
public class WxIndexController {
    
	@Autowired
	private UserService userService;
	@Autowired
	private SmsRecordService smsRecordService;
	@Autowired
	private UCService ucService;
	
	@Autowired
	private IndentService indentService;
	@Autowired
	private GroupActivityService groupActivityService;
	@Autowired
	private HelpService helpService;
	@Autowired
	private SeckillActivityService seckillActivityService;
	
	Logger logger = LoggerFactory.getLogger(getClass());
	
    // Signs the JS-SDK config for the page URL the client passes, using the app id and secret from
    // Constant, so the url must be the exact page being configured.
    @RequestMapping(value = "/jsConfig")  
    @ResponseBody
    public WxJsConfig getConfig(String url){
		logger.info("--------*******************------jsConfig---->>>>>>>>"+url);
		return  WeixinUtils.signature(Constant.WX_JS_APP_ID, Constant.WX_JS_APP_SECRET, url);
    }

    // Uses whatever appId and appSecret the caller supplies rather than the Constant credentials.
    @RequestMapping("/access_token")
    @ResponseBody
    public AccessToken getAccessToken(String appId,String appSecret){

        return WeixinUtils.getAccessToken(appId, appSecret);

    }
    
	// Only type "weixinIndex" is handled: for any other type userId stays null and the method
	// returns null without writing a response.
	@RequestMapping("/index")
	public ModelAndView index(String openId,String fromhtml,String type,String page,String id,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		Long userId = null;
		if("weixinIndex".equals(type)){
			 // An openId missing from the query falls back to the cookie, and an openId that is
			 // present is written to the cookie for later visits.
			 if(StringUtils.isNullOrEmpty(openId)){
			    openId = CookieUtils.getCookie(request, "openId");
			 }else {
				 CookieUtils.setCookie(response, "openId", openId);
			 }
			 // The openId must equal the one weixinIndex put in the session. If it does not, the
			 // browser goes back to this endpoint with no openId, so the cookie value gets another
			 // chance.
			 if(!StringUtils.isNullOrEmpty(openId) && openId.equals(request.getSession().getAttribute("openId"))){
				// A null cached userId means the openId is not yet bound to an account, so the
				// user is sent to the login page carrying fromhtml and openId, plus page and id
				// when id is given.
				userId =  WeixinCacheManager.getUserId(openId);
				if(userId == null){
					 if(!StringUtils.isNullOrEmpty(id)){
						 response.sendRedirect(Constant.WEB_PATH+"/static/app/login.html?fromhtml="+fromhtml+"&openId="+openId+"&page="+page+"&id=" + id);
					 }else {
						 response.sendRedirect(Constant.WEB_PATH+"/static/app/login.html?fromhtml="+fromhtml+"&openId="+openId);
					 }
				}
			 }else{
				 logger.error("-------------------------------------/weixin/index请求时Session中wx_user空---------------------------------------------------------");
				 response.sendRedirect(Constant.WEB_PATH+"/weixin/index?fromhtml="+fromhtml+"&type=weixinIndex");
			 } 
		 }
		// Returning null after a redirect keeps Spring from rendering a view over the response
		// that was already sent.
		if(userId == null)
			return null;
		OauthAccessToken tokenResponse =	TokenCacheManager.login(userId);
		String redirectUrl ="";
		if(fromhtml == null) fromhtml = "";
		/*根据fromhtml是否已带参数拼接跳转地址*/
		if(fromhtml.indexOf("?")>-1){
			if(!StringUtils.isNullOrEmpty(id) && !"0".equals(id)){
				 redirectUrl = Constant.WEB_PATH+fromhtml+"&openId="+openId+"#/"+page+"&id=" + id;
			}else{
				 redirectUrl = Constant.WEB_PATH+fromhtml+"&openId="+openId;
			}
		}else{
			if(!StringUtils.isNullOrEmpty(id) && !"0".equals(id)){
				 redirectUrl = Constant.WEB_PATH+fromhtml+"?openId="+openId+"#/"+page+"&id=" + id;
			}else{
				 redirectUrl = Constant.WEB_PATH+fromhtml+"?openId="+openId;
			}
		}
		// The token is serialized to JSON and handed to the "/authorize" view together with the
		// redirect target.
		String value = new JacksonObjectMapper().writeValueAsString(tokenResponse);
		Map<String, Object> data = new HashMap<>();
		data.put("redirectUrl", redirectUrl);
		data.put("token", value);
		return new ModelAndView("/authorize",data);
	}
	
	/* 微信获取用户信息 */
	@RequestMapping(value = "/weixinIndex", method = RequestMethod.GET)
	public String weixinIndex(HttpServletRequest request, HttpServletResponse response,String params) {
		String from = "";
		String type = "";
		String page = "";
		String id = "";
		String openId="";
		try{
			String result =	AESUtil.aesDecrypt(params);
			JSONObject jsonObject = JSONObject.fromObject(result);
		    from = jsonObject.get("fromhtml") == null ? "" :jsonObject.get("fromhtml").toString();
			type = jsonObject.get("type") == null ? "" :jsonObject.get("type").toString();
			page = jsonObject.get("page") == null ? "" :jsonObject.get("page").toString();
			id = jsonObject.get("id") == null ? "" :jsonObject.get("id").toString();
			request.setCharacterEncoding("utf-8");
			response.setCharacterEncoding("utf-8");
			String code = request.getParameter("code");
			request.getParameter("state");
			WeixinUser snsUserInfo = null;
			WeixinAccessToken weixinOauth2Token = WeixinUtils.getUserAccessToken(Constant.WX_JS_APP_ID, Constant.WX_JS_APP_SECRET, code);
	    	String accessToken = "";
	    	if(weixinOauth2Token == null){
	    		return "redirect:/weixin/index?fromhtml="+from+"&type=weixinIndex";
	    	}
	    	accessToken = weixinOauth2Token.getAccessToken();
	    	openId = weixinOauth2Token.getOpenid();
	    	if(StringUtils.isNullOrEmpty(openId)){
	    		return "redirect:/weixin/index?fromhtml="+from+"&type=weixinIndex";
	    	}
			logger.info("----------------------请求weixinIndex微信进入---------------------------"+openId);
			snsUserInfo = WeixinUtils.getUserInfo(accessToken, openId);
			if(snsUserInfo == null){
				logger.error("----------------------获取微信用户信息失败---------------------------"+openId);
				return "redirect:/weixin/index?fromhtml="+from+"&type=weixinIndex";
			}
			// bindPhone reads this stored WeChat user by openId, and index compares the session
			// attribute, so both must be set before the success redirect.
			WxStorage.setWxUser(openId, snsUserInfo);
			request.getSession().setAttribute("openId", openId);
		}catch (Exception e) {
			e.printStackTrace();
			return "redirect:/weixin/index?fromhtml="+from+"&type=weixinIndex";
		}
		// On success the original fromhtml, page and type are forwarded to index along with the
		// openId. id is appended only when non-empty.
		if(!StringUtils.isNullOrEmpty(id)){
			return "redirect:/weixin/index?openId="+openId+"&fromhtml="+from+"&page="+page+"&type="+type+"&id="+id;
		}else{
			return "redirect:/weixin/index?openId="+openId+"&fromhtml="+from+"&page="+page+"&type="+type;
		}
	}

	// Only phones that CcsUtil knows are accepted. When today's count has reached the sms.limit
	// property the request is refused, for example with a limit of 5 and 5 sent. nextInt(900000) +
	// 100000 yields 100000 to 999999, so the code always has six digits. It is saved before
	// sending so that bindPhone can compare against it.
	@RequestMapping(value = "/sms/{phone}", method = RequestMethod.GET)
	@ResponseBody
	public SimpleVo getSmsCode(@PathVariable("phone") String phone, HttpServletRequest request) {
		CcsUser user = CcsUtil.get(phone);
		if (null == user) {
			throw new SimpleException("该手机号不是Ccs积分用户");
		}

		//限制当天短信数量
		int num = smsRecordService.countByPhone(phone);
		if (num >= Integer.parseInt(WafProperties.getProperty("sms.limit"))) {
			throw new SimpleException("超过每日短信上限");
		}

		// 生成6位验证码
		int mobile_code = new SecureRandom().nextInt(900000) + 100000;
		smsRecordService.save(phone, mobile_code);

		SmsUtils.sendCode(phone, mobile_code + "");
		return SimpleVo.from(true);
	}

	@RequestMapping(value = "/bind/{phone}", method = RequestMethod.GET)
	@ResponseBody
	public OauthAccessToken bindPhone(@PathVariable("phone") String phone, String openId, String code, String type, HttpServletRequest request) {
		WeixinUser wxUser = WxStorage.getWxUser(openId);
		if (wxUser == null) {
			throw new SimpleException("授权失败，请重试");
		}

		CcsUser ccsUser = CcsUtil.get(phone);
		if (null == ccsUser) {
			throw new SimpleException("该手机号不是Ccs积分用户");
		}

		String sendCode = smsRecordService.getNewCodeByPhone(phone);
		if (StringUtils.isNullOrEmpty(sendCode)) {
			throw new SimpleException("还未发送验证码");
		}
		if (!sendCode.equals(code)) {
			throw new SimpleException("验证码有误");
		}

		User user = userService.findByLoginName(phone);

		RegisterDto registerDto = new RegisterDto();
		registerDto.setLoginName(phone);
		// A random 130-bit password in base 32 is set, because the account is logged in through
		// simpleLogin rather than with a password.
		registerDto.setPassword(new BigInteger(130, new SecureRandom()).toString(32));
		if (user == null) {
			String avatar = wxUser.getHeadimgurl();
			// The WeChat avatar is copied to "avatar/<openid>.jpg". If the transfer throws a
			// RuntimeException, the original WeChat URL is kept.
			try {
				avatar = QiNiuUtils.transfer(wxUser.getHeadimgurl(), "avatar/" + wxUser.getOpenid() + ".jpg");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			registerDto.setPhone(phone);
			registerDto.setNickName(wxUser.getNickname());
			registerDto.setPortrait(avatar);
			registerDto.setGender(wxUser.getSex());

			// ucService.register creates the account first. The returned User is then filled with
			// the Ccs balances and saved locally, with both winning and points taken from
			// getVaildWinning.
			user = ucService.register(registerDto);
			user.setPortrait(avatar);
			user.setTotalWinning(ccsUser.getWinning());
			user.setConvertWinning(ccsUser.getConvertWinning());
			user.setWinning(ccsUser.getVaildWinning());
			user.setPoints(ccsUser.getVaildWinning());
			user.setProvince(ccsUser.getProviceName());
			user.setCity(ccsUser.getCityName());
			user.setCountry(wxUser.getCountry());
			user.setOpenid(wxUser.getOpenid());
			user.setLastLoginTime(new Date());
			userService.register(user);
		} else {
			// An existing account only gets the openid attached and its last login time refreshed.
			user.setOpenid(wxUser.getOpenid());
			user.setLastLoginTime(new Date());
			userService.update(user);
		}

		// Either branch ends with a token issued for the bound user id.
		return ucService.simpleLogin(user.getUserId());
	}
	
	/**微信js支付*/
	@RequestMapping(value = "/jsPay/{order_no}", method = RequestMethod.POST)
	@Transactional
	@ResponseBody
	public synchronized JSONObject winxinJsPay(@PathVariable("order_no") String orderNo, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		IndentVo indentVo = indentService.findByIndentNum(orderNo);
		if(indentVo == null){
			throw new SimpleException("该订单不存在");
		}
		if(indentVo.getStatus()== 5){
			throw new SimpleException("该订单已取消");
		}
		if(indentVo.getStatus()==1){
			throw new SimpleException("该订单已完成");
		}
		if(orderNo.substring(0, 7).equals("miaosha")){
			SeckillOrder seckillOrder = seckillActivityService.findOrderByOrderNumber(orderNo);
			if(seckillOrder.getOverdue()==1 || seckillOrder.getOverdue()==2)
				throw new SimpleException("该秒杀订单已过期");
		}
		User user = null;
		// The payer's openid is required because a JSAPI unified order names the WeChat user who
		// pays.
		Long userId = UcManager.getLongUserId();
		try{
			user = userService.get(userId);
		}catch(Exception e){
			throw new SimpleException("帐号异常，请重新进入");
		}
		if(user == null || StringUtils.isNullOrEmpty(user.getOpenid())){
			throw new SimpleException("请先授权进入");
		}
		CacheUser cacheUser= userService.getFromCache(userId);
		//判断金额是否足够支付
		if(cacheUser.getCoin()<indentVo.getPayCoin().intValue()){
			throw new SimpleException("当前金币不足够支付");
		}
		if(cacheUser.getPoints()<indentVo.getPayPoints().intValue()){
			throw new SimpleException("当前积分不足够支付");
		}
		// The order's act type is set to 3 before the WeChat request is made.
		indentService.updateActType(orderNo, 3);
		// The same nonce goes into the unified order and the client-side signature. The timestamp
		// is in seconds.
		String timestamp = this.create_timestamp();
		String nonce_str = this.create_nonce_str();
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appid", Constant.WX_JS_APP_ID);
		parameters.put("mch_id", Constant.WX_JS_MCHID);
		parameters.put("openid", user.getOpenid());
		parameters.put("nonce_str", nonce_str);
		parameters.put("body", "购买星河小铺商品");
		parameters.put("attach", "商品购买");
		parameters.put("out_trade_no", indentVo.getIndentNum());
		// 金额单位为分
		parameters.put("total_fee", Math.round(indentVo.getPayMoney().doubleValue() * 100)+"");
		
		parameters.put("spbill_create_ip", IPUtil.getIpAddr(request));
		parameters.put("notify_url", Constant.WX_JS_NOTIFY_URL);
		parameters.put("trade_type", "JSAPI");
		// The signature covers every parameter put so far and is added last, so any parameter
		// added after this line would not be signed.
		String sign = SignUtil.getPayCustomSign(parameters, Constant.WX_JS_API_KEY);
		parameters.put("sign", sign);
		String xml = ParseToEntity.ArrayToXml(parameters);
		String xmlStr = HttpUtils.httpsRequest("https://api.mch.weixin.qq.com/pay/unifiedorder", "GET", xml);
		String prepay_id = "";
		// Success is detected by "SUCCESS" appearing anywhere in the reply. The client parameters
		// are then signed in key order through the TreeMap. "pg" repeats the package value and is
		// added after signing, so paySign does not cover it.
		if (xmlStr.indexOf("SUCCESS") != -1) {
			Map<String, String> map = ParseToEntity.doXMLParse(xmlStr);
			prepay_id = map.get("prepay_id");
			SortedMap<Object, Object> signMap = new TreeMap<Object, Object>();
			signMap.put("appId", Constant.WX_JS_APP_ID);
			signMap.put("timeStamp", timestamp);
			signMap.put("nonceStr", nonce_str);
			signMap.put("package", "prepay_id=" + prepay_id);
			signMap.put("signType", "MD5");
			String paySign = SignUtil.createSign(signMap, Constant.WX_JS_API_KEY);
			signMap.put("paySign", paySign);
			signMap.put("pg", "prepay_id=" + prepay_id);
			json.put("code", 0);
			json.put("data", signMap);
		} else {
			// On failure the client gets code -1 with WeChat's return_msg. On success it gets code
			// 0 and the signed fields, ready for the JSAPI payment call.
			Map<String, String> map = ParseToEntity.doXMLParse(xmlStr);
			json.put("code", -1);
			json.put("message", map.get("return_msg"));
		}
		return json;
	}
	
	@RequestMapping(value = "/coinpay/{order_no}", method = RequestMethod.GET)
	@ResponseBody
	public Object coinPay(@PathVariable("order_no") String orderNo,HttpServletRequest request) throws JDOMException, IOException {
		CacheUser user= userService.getFromCache(UcManager.getLongUserId());
		if(user == null){
			throw new SimpleException("用户异常");
		}
		IndentVo indentVo = indentService.findByIndentNum(orderNo);
		if(indentVo == null){
			throw new SimpleException("该订单不存在");
		}
		if(indentVo.getStatus()== 5){
			throw new SimpleException("该订单已取消");
		}
		if(indentVo.getStatus()==1){
			throw new SimpleException("该订单已完成");
		}
		if(indentVo.getPayMoney().compareTo(BigDecimal.ZERO)==1){
			throw new SimpleException("请选择使用微信支付");
		}
		//判断金额是否足够支付
		if(user.getCoin()<indentVo.getPayCoin().intValue()){
			throw new SimpleException("当前金币不足够支付");
		}
		if(user.getPoints()<indentVo.getPayPoints().intValue()){
			throw new SimpleException("当前积分不足够支付");
		}
		//无现金支付
		Map<String, Object> map = new HashMap<String, Object>();
		// The order is recorded as paid by points when payPoints is positive, otherwise as paid by
		// coin.
		indentService.paySuccess(IPUtil.getIpAddr(request), orderNo, "JS无现金支付",indentVo.getPayPoints().compareTo(BigDecimal.ZERO) > 0 ? PayType.point : PayType.coin);
		map.put("code", 1);
		map.put("msg", "成功");
		return map;
	}
	
	/**获取拼团投屏所需信息*/
	@RequestMapping(value = "/group/share/{orderNo}", method = RequestMethod.GET)
	@ResponseBody
	public GroupShareVo share(@PathVariable("orderNo") String orderNo){
		GroupShareVo vo = groupActivityService.findShareVoByOrderNo(orderNo);
		if(vo==null){
			throw new SimpleException("拼团活动不存在");
		}
		//找到所有已参加的人
		List<JoinUserVo> joinUserList = groupActivityService.findJoinUserList(vo.getGroupResultId());
		if(joinUserList==null || joinUserList.size()==0){
			joinUserList = new ArrayList<JoinUserVo>();
		}
		//增加发起订单的用户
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
	
	/**参加拼团*/
	@RequestMapping(value="/group/join/{orderNo}",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> join(@PathVariable("orderNo") String orderNo,
			@RequestBody OrderDto dto,
			HttpServletRequest request
			){
		Map<String,Object> map = new HashMap<String,Object>();
		CacheUser user= userService.getFromCache(UcManager.getLongUserId());
		if(user == null){
			throw new SimpleException("用户异常");
		}
		GroupShareVo vo = groupActivityService.findShareVoByOrderNo(orderNo);
		if(vo == null){
			throw new SimpleException("拼团不存在");
		}
		if(vo.getState()==3){
			throw new SimpleException("拼团未成功创建");
		}
		if(vo.getState()==2){
			throw new SimpleException("拼团已失败");
		}
		if(vo.getState()==1){
			throw new SimpleException("拼团已完成");
		}
		if(StringUtils.isNullOrEmpty(dto.getAddressId())){
			throw new SimpleException("未选择收货地址");
		}
		if(Double.parseDouble(vo.getGroupScore()) > 0 ){
			if(StringUtils.isNullOrEmpty(dto.getUsePoints())){
				throw new SimpleException("请选择积分支付");
			}
		}
		if(user.getUserId() == vo.getUserId().longValue()){
			throw new SimpleException("不能参与自己发起的拼团");
		}
		
		/**参与拼团 创建订单*/
		String indentNum = groupActivityService.createToJoinOrder(vo,dto,user,request);
		map.put("code", 1);
		map.put("msg","参与成功");
		map.put("data", indentNum);
		return map;
	}
	
	/**获取助力投屏所需信息*/
	@RequestMapping(value = "/help/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String,Object> get(@PathVariable("id") String id){
		Map<String,Object> map = new HashMap<String,Object>();
		
		HelpVo vo = helpService.fingById(id);
		if(vo==null){
			throw new SimpleException("没有该活动");
		}
		map.put("code", 1);
		map.put("msg","成功");
		
		vo.setJoinUserVoList(helpService.findJoinUserList(vo.getHelpId()));
		map.put("data", vo);
		return map;
	}
	
	/**参加助力*/
	@RequestMapping(value = "/help/toHelp", method = {RequestMethod.POST })
	@ResponseBody
	public Map<String, Object> tohelp(@RequestBody HelpDto help,
			HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		CacheUser user = userService.getFromCache(UcManager.getLongUserId());
		
		if (user == null) {
			throw new SimpleException("用户异常");
		}
		HelpVo vo = helpService.fingById(help.getHelpId());
		if(vo == null ){
			throw new SimpleException("助力不存在");
		}
		if(user.getUserId() == vo.getUserId().longValue()){
			throw new SimpleException("不能参与自己的助力");
		}
		if(vo.getHelpScore().intValue() >= Double.parseDouble(vo.getNeedScore())){
			throw new SimpleException("助力已完成");
		}
		if(user.getPoints()<help.getGoodsNum()){
			throw new SimpleException("积分不足,不能参与助力");
		}
		String indentNum = helpService.createTohelpOrder(vo,help,user);
		map.put("code", 1);
		map.put("msg", "参与成功");
		map.put("data", indentNum);
		return map;
	}
	
	/**
	 * 返回当前时间戳（秒）
	 */
	private String create_timestamp() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	/**
	 * 返回16位随机字符串
	 * 微信支付生成随机字符串
	 */
	private String create_nonce_str() {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		String res = "";
		for (int i = 0; i < 16; i++) {
			Random rd = new Random();
			res += chars.charAt(rd.nextInt(chars.length() - 1));
		}
		return res;
	}
	
	@RequestMapping(value = "/examine-state", method = RequestMethod.GET)
	@ResponseBody
	public Map<String,Object> getCheckState(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("examine_state", Constant.EXAMINESTATE);
		return map;
	}

}
