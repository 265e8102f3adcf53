// Stand-in for the maker's WeChat web OAuth token value (token, lifetime, the user's openid).
package com.crawler.weixin.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeixinAccessToken {

	private String accessToken;

	private Integer expiresIn;

	private String openid;
}
