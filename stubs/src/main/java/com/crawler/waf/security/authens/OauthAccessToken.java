// Stand-in for the maker's WAF login token: what UcSimulator.generate hands out and keeps in Redis.
package com.crawler.waf.security.authens;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OauthAccessToken {

	private String accessToken;

	private String macKey;

	private Long userId;

	private Date expiresAt;

	private String openId;
}
