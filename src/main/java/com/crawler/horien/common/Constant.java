/*
 * Holds application-wide constants, most of them read once from waf.properties when the class
 * loads, each with a fallback default. Some defaults are built from earlier fields, so declaration
 * order matters. The class also provides a date formatter that callers can share across threads.
 */
package com.crawler.horien.common;

import com.crawler.waf.config.WafProperties;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统常量，可配置的值从 waf.properties 读取
 */
public class Constant {

	/** 应用标识，用作 redis key 的前缀 */
	public static final String APP_ID = WafProperties.getProperty("app.id", "horien");

	/** 当前节点标识(日志用) */
	public static final String APP_NODE_ID = WafProperties.getProperty("app.node.id", "node1");

	/** 定时任务开关，值为 open 时本节点执行定时任务 */
	public static final String SCHEDULED_IDENTIFICATE = WafProperties.getProperty("scheduled.identificate", "close");

	/** 是否开启 redis 消息订阅 */
	public static final boolean ENABLE_MESSAGE_LISTENER = Boolean
			.parseBoolean(WafProperties.getProperty("message.listener.enable", "true"));

	/** 是否订阅消费消息 */
	public static final boolean LISTEN_CONSUME = Boolean
			.parseBoolean(WafProperties.getProperty("message.listener.consume", "true"));

	/** 网站地址(H5页面、微信授权跳转) */
	public static final String WEB_PATH = WafProperties.getProperty("web.path", "http://127.0.0.1:8080");

	/** H5页面地址 */
	public static final String H5_URL = WafProperties.getProperty("h5.url", WEB_PATH + "/h5/#/");

	/** 社区文章分享地址，%s 为文章ID */
	public static final String ARTICLE_SHARE_URL = WafProperties.getProperty("article.share.url",
			H5_URL + "articleDetailP?community_article_id=%s");

	/** 默认头像 */
	public static final String DEFAULT_PORTRAIT = WafProperties.getProperty("default.portrait", "");

	/** 官方名称与头像(社区官方发布、红包发送者) */
	public static final String OFFICIAL_NAME = WafProperties.getProperty("official.name", "官方");
	public static final String OFFICIAL_AVATAR = WafProperties.getProperty("official.avatar", "");

	/** 测试账号(固定验证码登录) */
	public static final String TEST_ACCOUNT = WafProperties.getProperty("test.account", "");
	public static final String TEST_CODE = WafProperties.getProperty("test.code", "");
	/** 未登录时首页使用的用户ID */
	public static final Long TEST_USERID = Long.valueOf(WafProperties.getProperty("test.userid", "0"));

	/** 小程序审核状态 */
	public static final Integer EXAMINESTATE = WafProperties.getPropertyForInteger("weapp.examine.state", "0");

	/** 小程序订阅消息模板ID，逗号分隔 */
	public static final String SUBSCRIBE_TEMPLATE_IDS = WafProperties.getProperty("wx.weapp.subscribe.template_ids", "");

	/** 微信公众号 */
	public static final String WX_JS_APP_ID = WafProperties.getProperty("wx.wechat.app_id", "YOUR_WECHAT_APP_ID");
	public static final String WX_JS_APP_SECRET = WafProperties.getProperty("wx.wechat.app_secret", "YOUR_WECHAT_APP_SECRET");
	/**
	 * Merchant id and API key for official-account payments; WeixinConstant re-exports them as its
	 * WECHAT values.
	 */
	public static final String WX_JS_MCHID = WafProperties.getProperty("wx.wechat.mch_id", "YOUR_WECHAT_MCH_ID");
	public static final String WX_JS_API_KEY = WafProperties.getProperty("wx.wechat.api_key", "YOUR_WECHAT_API_KEY");
	/** 公众号支付回调地址 */
	public static final String WX_JS_NOTIFY_URL = WafProperties.getProperty("wx.wechat.notify_url",
			WEB_PATH + "/pay/wechat/notify_url");
	/** 公众号网页授权回调地址 */
	public static final String WX_JS_AUTH_PATH = WafProperties.getProperty("wx.wechat.auth_path", WEB_PATH);

	/** 微信开放平台(APP) */
	public static final String WX_APP_ID = WafProperties.getProperty("wx.app.app_id", "YOUR_WXAPP_APP_ID");
	/**
	 * WeixinConstant re-exports these as its APP payment settings.
	 */
	public static final String WX_MCHID = WafProperties.getProperty("wx.app.mch_id", "YOUR_WXAPP_MCH_ID");
	public static final String WX_API_KEY = WafProperties.getProperty("wx.app.api_key", "YOUR_WXAPP_API_KEY");

	/** 默认分页大小 */
	public static final int DEFAULT_PAGE_SIZE = 20;

	/** 每人每天投票次数 */
	public static final int BALLOT_TIMES = 3;

	/** 一分夺宝积分记录备注 */
	public static final String ONESCORE_NAME = "一分夺宝";

	public static final String PARAMS_ERROR = "参数错误";

	/**
	 * A single shared zero; BigDecimal is immutable, so this one instance can be reused anywhere.
	 */
	public static final BigDecimal BIGDECIMAL = BigDecimal.ZERO;

	/**
	 * Gives each thread its own SimpleDateFormat, created by initialValue on that thread's first
	 * use. SimpleDateFormat keeps mutable state while it parses and formats.
	 */
	private static final ThreadLocal<SimpleDateFormat> SDF_LOCAL = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * Only the two overridden methods delegate to the calling thread's instance; setters such as
	 * setTimeZone change this outer object, not the per-thread ones.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			// DateFormat.format(Date) routes through this method, so the usual one-argument call
			// also uses the per-thread instance.
			return SDF_LOCAL.get().format(date, toAppendTo, pos);
		}

		@Override
		public Date parse(String source, ParsePosition pos) {
			// DateFormat.parse(String) routes through this method and throws ParseException when
			// it returns null.
			return SDF_LOCAL.get().parse(source, pos);
		}
	};
}
