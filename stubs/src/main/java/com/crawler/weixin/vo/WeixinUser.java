// Stand-in for the maker's WeChat web OAuth user info value.
package com.crawler.weixin.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeixinUser {

	private String openid;

	private String nickname;

	/** 1 男, 2 女, 0 未知 */
	private Integer sex;

	private String headimgurl;

	private String country;
}
