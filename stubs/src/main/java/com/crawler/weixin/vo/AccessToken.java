// Stand-in for the maker's WeChat API access token value (token and its lifetime in seconds).
package com.crawler.weixin.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AccessToken {

	private String accessToken;

	private Integer expiresIn;
}
