/*
 * Serves the WeChat mini-program endpoints under /weapp and a versioned prefix. They exchange a
 * login code for a session, log a user in or register one by openid and decrypted phone number,
 * decrypt user data, and receive pushed messages. Login finds the user through UserService and may
 * create one through UCService using the CcsUtil record for the phone. It always ends by issuing a
 * token from UCService. The push handler runs WXBizMsgCrypt.verifyUrl and AES-decrypts the body
 * when asked, then routes events and text to command handling, the XcxCsManager waiting list, or
 * keyword and default replies, all sent through autoReply.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.XcxCsManager;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.User;
import com.crawler.horien.service.UCService;
import com.crawler.horien.service.UserService;
import com.crawler.social.config.SocialProperties;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.utils.http.SimpleHttpClient;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.weixin.aes.WXBizMsgCrypt;
import com.crawler.weixin.utils.WeixinUtils;
import com.crawler.weixin.vo.AccessToken;
import com.crawler.weixin.weapp.model.WeappLoginInfo;
import com.crawler.weixin.weapp.model.WeappPhoneInfo;
import com.crawler.weixin.weapp.model.WeappSession;
import com.crawler.weixin.weapp.util.AES;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;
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
 * 微信小程序对接
 */
@RestController("ConsumerController")
@RequestMapping({"/weapp","v{version}/weapp"})
@ApiVersion(1.0f)
public class WeappController {

	/**
	 * 小程序消息推送校验 token，与微信服务器配置一致
	 */
	private static final String TOKEN = SocialProperties.getProperty("wx.weapp.token");
	/**微信加密消息密钥，必须与SocialProperties配置一致*/
	private static final String ENCODING_AES_KEY = SocialProperties.getProperty("wx.weapp.encoding.aes.key");
	/**微信消息格式，必须与SocialProperties配置一致*/
	private static final String DATA_FORMAT = SocialProperties.getProperty("wx.weapp.data.format", "JSON");

	private Logger logger = LoggerFactory.getLogger(this.getClass());


	@Autowired
	private UserService userService;
	@Autowired
	private UCService ucService;

	// Returns whatever session WeappUtil gets for the code; a null session goes back as-is, while
	// login and decrypt throw on it.
	@RequestMapping(value = "/session/{code}", method = RequestMethod.GET)
	@ResponseBody
	public WeappSession getSession(@PathVariable("code") String code) {
		WeappSession session = WeappUtil.getSessionByCode(code);
		return session;
	}


	//登录接口
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public OauthAccessToken login(@RequestBody WeappLoginInfo loginInfo) throws ClientProtocolException, IOException {
		// A missing session ends login with an exception before any user lookup.
		WeappSession session = WeappUtil.getSessionByCode(loginInfo.getCode());
		if (null == session)
			throw new SimpleException("获取session失败");
		logger.info("weapp session openid: {}", session.getOpenid());

		String phone = "";

		String openId = session.getOpenid();
		User user = userService.findByWeapp(openId);
		// The phone step runs only when no user has this openid or that user has no phone;
		// otherwise phone stays empty and the update branch below skips the phone write.
		if (user == null || StringUtils.isNullOrEmpty(user.getPhone())) {
			// Without phone data the method returns null, so no token is issued until the client
			// sends encrypted phone data.
			if (loginInfo.getPhoneData() == null) {
				return null;
			}
			// The phone data is decrypted with the session key from this same code, so both must
			// come from one login.
			WeappPhoneInfo weappPhoneInfo = WeappUtil.getPhoneInfo(loginInfo.getPhoneData(), session.getSessionKey());
			if (weappPhoneInfo == null) {
				logger.error("\u83b7\u53d6\u5fae\u4fe1\u624b\u673a\u53f7\u5931\u8d25\uff1a{} => {}", openId, JSONObject.toJSONString(loginInfo));
				throw new SimpleException("\u83b7\u53d6\u5fae\u4fe1\u624b\u673a\u53f7\u5931\u8d25");
			}
			phone = weappPhoneInfo.getPurePhoneNumber();
			// 判断当前手机号是否注册
			User existUser = userService.findByLoginName(phone);
			// An account already registered under this phone is adopted only when this openid has
			// no account and that account has no mini-program openid yet; the openid's own
			// phoneless user meeting a taken phone, or a phone tied to another openid, are both
			// rejected.
			if (existUser != null) {
				if (user == null && StringUtils.isNullOrEmpty(existUser.getWeappOpenid())) {
					user = existUser;
					user.setWeappOpenid(openId);
				} else {
					throw new SimpleException("\u5f53\u524d\u624b\u673a\u53f7\u5df2\u88ab\u7ed1\u5b9a");
				}
			}
		}
		// A null user here means the phone is new to this system; an account is created only if
		// CcsUtil returns a record for the phone, and the point fields are copied from that
		// record.
		if(user == null) {
			CcsUser ccsUser = CcsUtil.get(phone);
			if(ccsUser == null ) {
				throw new SimpleException("\u8be5\u624b\u673a\u53f7\u4e0d\u662fCcs\u79ef\u5206\u7528\u6237");
			}
			boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(phone);
			RegisterDto registerDto = new RegisterDto();
			registerDto.setLoginName(phone);
			// The random password has 130 random bits written in base 32, at most 26 characters;
			// login itself goes through the openid.
			registerDto.setPassword(new BigInteger(130, new SecureRandom()).toString(32));
			String avatar = "";

			registerDto.setPhone(phone);
			registerDto.setNickName(phone);
			registerDto.setPortrait(avatar);
			registerDto.setGender(0);
			// ucService.register creates the account first; the returned User is then filled with
			// CCS data and stored again through userService.register.
			user = ucService.register(registerDto);
			user.setPortrait(avatar);
			user.setTotalWinning(ccsUser.getWinning());
			user.setConvertWinning(ccsUser.getConvertWinning());
			user.setWinning(ccsUser.getVaildWinning());
			// Points and winning both take the valid winning value from the CCS record.
			user.setPoints(ccsUser.getVaildWinning());
			user.setProvince(ccsUser.getProviceName());
			user.setCity(ccsUser.getCityName());
			user.setCountry("");
			user.setOpenid("");
			user.setWeappOpenid(openId);
			user.setLastLoginTime(new Date());
			user.setIsSignAgreement(isSignAgreement);
			userService.register(user);
		}else {
			// Phone is non-empty only when it was just decrypted for an existing openid user or an
			// adopted phone account; a separate entity holding just the id and phone goes to
			// updateEntity before the full update below.
			if (!StringUtils.isNullOrEmpty(phone)) {
				User phoneUser = new User();
				phoneUser.setUserId(user.getUserId());
				phoneUser.setPhone(phone);
				userService.updateEntity(phoneUser);
			}
			user.setWeappOpenid(openId);
			user.setLastLoginTime(new Date());
			userService.update(user);
		}
		// Both branches leave a user with an id; the token is issued for that id and tagged with
		// the openid.
		OauthAccessToken token = ucService.simpleLogin(user.getUserId());
		token.setOpenId(openId);
		return token;
	}

	// Gets a fresh session from the code and Base64-decodes the data, the session key and the IV
	// to use as AES input; a non-empty result is read as UTF-8 JSON.
	@RequestMapping(value = "/decrypt", method = RequestMethod.GET)
	public net.sf.json.JSONObject decodeUserInfo(@RequestParam("encryptedData") String encryptedData,
			@RequestParam("iv") String iv, @RequestParam("code") String code) {

		WeappSession session = WeappUtil.getSessionByCode(code);
		if (null == session)
			throw new SimpleException("\u83b7\u53d6session\u5931\u8d25");

		String sessionKey = session.getSessionKey();

		// 被加密的数据
		byte[] dataByte = Base64.decodeBase64(encryptedData);
		// 加密秘钥
		byte[] keyByte = Base64.decodeBase64(sessionKey);
		// 偏移量
		byte[] ivByte = Base64.decodeBase64(iv);
		try {
			AES aes = new AES();

			byte[] resultByte = aes.decrypt(dataByte, keyByte, ivByte);
			// Null or empty plaintext, like the two caught exceptions, falls through to the
			// failure exception at the end.
			if (null != resultByte && resultByte.length > 0) {
				String str = new String(resultByte, "UTF-8");
				return net.sf.json.JSONObject.fromObject(str);
			}
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		throw new SimpleException("\u89e3\u5bc6\u5931\u8d25");
	}

	// Handles both the server URL check and message delivery, so every parameter is optional; a
	// present echostr marks a verification request, answered by echoing it, otherwise postData is
	// a message.
	@RequestMapping("/pusher")
	public void pusher(@RequestParam(value = "signature", required = false) String signature,
			@RequestParam(value = "timestamp", required = false) String timestamp,
			@RequestParam(value = "nonce", required = false) String nonce,
			@RequestParam(value = "echostr", required = false) String echostr,
			@RequestBody(required = false) String postData, HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Copies every request parameter into a map because encrypt_type and msg_signature are not
		// bound as method parameters; for a repeated name getParameter gives the first value.
		Map<String, String> map = new HashMap<>();
		@SuppressWarnings("unchecked")
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			String value = request.getParameter(name);
			map.put(name, value);
		}
		WXBizMsgCrypt pc = new WXBizMsgCrypt(TOKEN, ENCODING_AES_KEY, WeappUtil.APP_ID);

		// This check runs on every request, message pushes included, before the body is read.
		pc.verifyUrl(signature, timestamp, nonce, echostr);

		if (echostr != null) {
			response.getWriter().print(echostr);
		} else {
			String encryptType = map.get("encrypt_type");
			// The body is parsed as plain JSON first; for aes it is replaced by the decrypted
			// JSON, so postData must parse as JSON either way.
			net.sf.json.JSONObject body = net.sf.json.JSONObject.fromObject(postData);
			if ("aes".equalsIgnoreCase(encryptType)) {
				String result = pc.decryptMsg(map.get("msg_signature"), timestamp, nonce, postData, DATA_FORMAT);
				body = net.sf.json.JSONObject.fromObject(result);
			}

			logger.info("====== \u63a8\u9001\u6d88\u606f\u5185\u5bb9 =======\n" + body.toString());

			String fromUserName = body.getString("FromUserName");
			String toUserName = body.getString("ToUserName");
			String msgType = body.getString("MsgType");

			// A temp-session entry carrying SessionFrom runs that value as a command, a session
			// created by customer service removes the sender from the waiting list, and a closed
			// session is ignored; other events fall through to the default reply.
			if("event".equalsIgnoreCase(msgType)) {
				//进入会话
				if("user_enter_tempsession".equals(body.getString("Event")) && body.containsKey("SessionFrom")) {
					String commandCode = body.getString("SessionFrom");
					handlerCommand(commandCode, fromUserName);
					return;
				}
				if("kf_create_session".equals(body.getString("Event"))) {
					XcxCsManager.removeWaiter(fromUserName);
					return;
				}
				if("kf_close_session".equals(body.getString("Event"))) {
					return;
				}
			} else if("text".equalsIgnoreCase(msgType)) {
				String content = body.getString("Content").trim();
				// Matches text with exactly two '#' around word characters, e.g. "hi #abc1# there"
				// yields "#abc1#" with the hashes kept; a third '#' makes it fail.
				String regex= "^[^#]*(#\\w+#)[^#]*$";
				if(content.matches(regex)) {
					String code = content.replaceAll(regex, "$1");
					handlerCommand(code, fromUserName);
					return;
				}
				// One of three fixed phrases, the last matched case-insensitively, asks for a
				// human agent.
				if("\u4eba\u5de5\u5ba2\u670d".equals(content) || "\u4eba\u5de5".equals(content) || "rg".equalsIgnoreCase(content)) {
					net.sf.json.JSONObject rs = new net.sf.json.JSONObject();
					rs.put("MsgType", "transfer_customer_service");
					rs.put("ToUserName", fromUserName);
					rs.put("FromUserName", toUserName);
					rs.put("CreateTime", DateUtils.dateline());
					logger.info(rs.toString());
					// The transfer reply is written as the HTTP response; the sender then joins
					// the waiting list, and a positive count is sent as a separate custom-service
					// text message.
					response.getWriter().print(rs.toString());
					//进入等待列表
					Long waiterNum = XcxCsManager.appendWaiter(fromUserName);
					if(waiterNum > 0) {
						net.sf.json.JSONObject param = new net.sf.json.JSONObject();
						net.sf.json.JSONObject text = new net.sf.json.JSONObject();
						param.put("msgtype", "text");
						text.put("content", "\u5f53\u524d\u7b49\u5f85\u4eba\u6570\uff1a" + waiterNum);
						param.put("text", text);
						autoReply(param, fromUserName);
					}
					return;
				}
				//关键字自动回复
				net.sf.json.JSONObject json = XcxCsManager.findByKeyword(content);
				// A keyword with no configured reply falls through to the default reply below.
				if(json != null) {
					autoReply(json, fromUserName);
					return;
				}
			}
			// Reached by unhandled events, other message types and text with no command, agent or
			// keyword match; with no default configured nothing is sent and the response body
			// stays empty.
			net.sf.json.JSONObject json = XcxCsManager.getDefault();
			if(json != null) {
				autoReply(json, fromUserName);
				return;
			}

		}

	}

	private void handlerCommand(String commandCode, String touser) {
	}

	// Adds the access token and recipient to param in place and POSTs it to the custom-message
	// send API, logging the request without the token and then the raw reply.
	private void autoReply(net.sf.json.JSONObject param, String touser) {
		AccessToken accessToken = WeixinUtils.getAccessToken(WeappUtil.APP_ID, WeappUtil.APP_SECRET);		
		param.put("access_token", accessToken.getAccessToken());
		param.put("touser", touser);
		if("link".equals(param.getString("msgtype"))) {
			String url = param.getJSONObject("link").getString("url");
			url += (url.indexOf("?") > -1 ? "&" : "?") + "openid=" + touser;
			param.getJSONObject("link").put("url", url);
		}
		// 日志中不输出 access_token
		net.sf.json.JSONObject logParam = net.sf.json.JSONObject.fromObject(param);
		logParam.remove("access_token");
		logger.info(logParam.toString());
		String content = SimpleHttpClient.post("https://api.weixin.qq.com/cgi-bin/message/custom/send?access_token="
				+ accessToken.getAccessToken(), param);
		logger.info(content);
	}

	// Handles URL verification only: echostr is required and is echoed after verifyUrl, which gets
	// the path's appId instead of WeappUtil.APP_ID.
	@RequestMapping("/{appId}/pusher")
	public void pusher(@PathVariable("appId") String appId, @RequestParam("signature") String signature,
			@RequestParam("timestamp") String timestamp, @RequestParam("nonce") String nonce,
			@RequestParam("echostr") String echostr, HttpServletResponse response) throws Exception {
		new WXBizMsgCrypt(TOKEN, ENCODING_AES_KEY, appId).verifyUrl(signature, timestamp, nonce, echostr);
		response.getWriter().print(echostr);
	}

	@RequestMapping(value = "/formId/{formId}", method = RequestMethod.POST)
	public void appendFormId(@PathVariable("formId") String formId, HttpServletResponse response) throws Exception {
		// The formId is only logged, and only when a user id is found; nothing is stored.
		Long userId = UcManager.getLongUserId(true);
		if (userId != null) {
			logger.info("=== formId === : " + formId);
		}
	}

}
