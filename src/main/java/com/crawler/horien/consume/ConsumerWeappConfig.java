/*
 * Holds the WeChat mini-program settings as static constants. Each is read once from
 * consumer.weapp.properties when the class is first loaded, so edits to that file take effect only
 * after a restart.
 */
package com.crawler.horien.consume;

import com.selnetix.configuration.common.ConfigProperties;

/**
 * 微信小程序配置
 */
public class ConsumerWeappConfig {

	private static ConfigProperties properties = new ConfigProperties("consumer.weapp.properties");

	/** AppID(小程序ID) */
	public static final String WEAPP_APP_ID = properties.getProperty("wx.weapp.app_id");

	/** MCHID(商户号) */
	public static final String WEAPP_MCH_ID = properties.getProperty("wx.weapp.mch_id");

	/** key */
	public static final String WEAPP_API_KEY = properties.getProperty("wx.weapp.app_key");

	/** 小程序的appsecret */
	public static final String WEAPP_APP_SECRET = properties.getProperty("wx.weapp.app_secret");

	public static final String TOKEN = properties.getProperty("wx.weapp.token");

	public static final String ENCODING_AES_KEY = properties.getProperty("wx.weapp.encoding.aes.key");

	/**
	 * The second argument "JSON" is handed to getProperty as the value to use when the key is not
	 * set.
	 */
	public static final String DATA_FORMAT = properties.getProperty("wx.weapp.data.format", "JSON");

}
