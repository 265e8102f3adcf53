// Stand-in for the maker's WeChat settings constants, read from social.properties.
package com.crawler.social.config;

public class WeixinConstant {

	/** 小程序 AppID */
	public static final String WEAPP_APP_ID = SocialProperties.getProperty("wx.weapp.app_id");

	/** 小程序 AppSecret */
	public static final String WEAPP_APP_SECRET = SocialProperties.getProperty("wx.weapp.app_secret");
}
