// Stand-in for the maker's mini program session value (code2session answer: openid and session key).
package com.crawler.weixin.weapp.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeappSession {

	private String openid;

	/** Base64 of the 16-byte AES key that encrypts the mini program's data */
	private String sessionKey;
}
