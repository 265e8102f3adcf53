/*
 * Spring MVC interceptor that checks WeChat login before controller methods run. Requests with
 * type "weixinIndex" and no stored user for the openId are redirected to WeChat's OAuth authorize
 * page. The five request parameters travel AES-encrypted in the callback path so they can be
 * recovered after login. All other requests pass through unchanged.
 */
package com.crawler.horien.config;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.WxStorage;
import com.crawler.horien.util.AESUtil;
import com.crawler.weixin.vo.WeixinUser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class WeixinInterceptor implements HandlerInterceptor {
	
	Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * 
	 * Description: 局部拦截器 ，在访问Controller方法前进行拦截
	 * @param:request
	 * @param:response
	 * @param:handler
	 */
	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		
		String openId = request.getParameter("openId");
		
		// URIs containing "app" with no openId pass at once. With an openId they go through the
		// same checks as web pages, just without the URL and method logging.
		if( request.getRequestURI().contains("app") ){
			// 相关的 app 接口
			if(openId == null || "".equals(openId)){
				return true;
			}
		}else{
			logger.info("微信地址拦截 url : {}",request.getRequestURI());
			logger.info("微信地址拦截 model : {}",request.getMethod());
		}
		
		String fromhtml = request.getParameter("fromhtml");
		String type = request.getParameter("type");
		String page = request.getParameter("page");
		String id = request.getParameter("id");
	
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("fromhtml",fromhtml);
		map.put("type",type);
		map.put("openId",openId);
		map.put("id",id);
		map.put("page",page);
		logger.info("微信地址拦截 参数 : {}",JSON.toJSONString(map));
		
		// Only this page type is gated. Any other type, or a missing type, returns true below.
		if("weixinIndex".equals(type)) {	
			//判断是否已经登录
			WeixinUser weixinUserInfoVo = WxStorage.getWxUser(openId);
	
			if(weixinUserInfoVo == null){
				logger.info("还没登录，被拦截！");
				//生成参数字符串
				String param = JSON.toJSONString(map);
				// The encrypted JSON of fromhtml, type, openId, id and page goes into the
				// callback's params query value.
				param = AESUtil.aesEncrypt(param);
				//https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=SCOPE&state=STATE#wechat_redirect
			    String urlbegin = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+Constant.WX_JS_APP_ID+"&redirect_uri=";
			    String baseUrl = Constant.WX_JS_AUTH_PATH;
			    String urlcontent = baseUrl;
			    // If the auth path already contains "redirect_url", the appended path is encoded
			    // once and then the whole string is encoded again, so the inner path ends up
			    // encoded twice. Otherwise the path and suffix are encoded together once.
			    if (baseUrl.contains("redirect_url")) {
			    	urlcontent += URLEncoder.encode("/weixin/"+type+"?params="+param, "utf-8"); 
			    	urlcontent = URLEncoder.encode(urlcontent, "utf-8"); 
			    }else{
			    	urlcontent = URLEncoder.encode(urlcontent+"/weixin/"+type+"?params="+param, "utf-8"); 
			    }
	    		// snsapi_userinfo asks for user profile authorization, not only the openid.
	    		String urlend = "&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect";
	    		response.sendRedirect(urlbegin + urlcontent + urlend);
				// False stops the handler chain, because the redirect has already been written to
				// the response.
				return  false ;
			}
			logger.info("--------------**********已登录，Session存在！*********----------------");
		}
		return true;
	}

	/**
	 * 请求执行后渲染视图之前执行。
	 */
	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		
	}

	/**
	 * 请求执行后渲染视图之后执行。
	 */
	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
	
	}

}
