// Stand-in for the maker's WeChat JS-SDK config value (what wx.config needs).
package com.crawler.weixin.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WxJsConfig {

	private String appId;

	private String timestamp;

	private String nonceStr;

	private String signature;
}
