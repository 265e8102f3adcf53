/*
 * Groups WeChat payment settings by channel: app id, merchant id, API key and certificate path.
 * The APP and official-account values reuse those already read in Constant. The mini program
 * settings and all three certificate paths are read here, and each certificate path defaults to an
 * empty string.
 */
package com.crawler.horien.common;

import com.crawler.waf.config.WafProperties;

/**
 * 微信支付配置：APP(开放平台)、小程序、公众号
 */
public class WeixinConstant {

	/** APP */
	public static final String NATIVE_APP_ID = Constant.WX_APP_ID;
	public static final String NATIVE_MCH_ID = Constant.WX_MCHID;
	public static final String NATIVE_API_KEY = Constant.WX_API_KEY;
	public static final String NATIVE_CERT_PATH = WafProperties.getProperty("wx.app.cert_path", "");

	/** 小程序 */
	public static final String WEAPP_APP_ID = WafProperties.getProperty("wx.weapp.app_id", "YOUR_WEAPP_APP_ID");
	public static final String WEAPP_MCH_ID = WafProperties.getProperty("wx.weapp.mch_id", "YOUR_WEAPP_MCH_ID");
	public static final String WEAPP_API_KEY = WafProperties.getProperty("wx.weapp.api_key", "YOUR_WEAPP_API_KEY");
	public static final String WEAPP_CERT_PATH = WafProperties.getProperty("wx.weapp.cert_path", "");

	/** 公众号 */
	public static final String WECHAT_APP_ID = Constant.WX_JS_APP_ID;
	public static final String WECHAT_MCH_ID = Constant.WX_JS_MCHID;
	public static final String WECHAT_API_KEY = Constant.WX_JS_API_KEY;
	public static final String WECHAT_CERT_PATH = WafProperties.getProperty("wx.wechat.cert_path", "");
}
