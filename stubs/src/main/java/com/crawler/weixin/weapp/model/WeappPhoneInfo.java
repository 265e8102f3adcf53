// Stand-in for the maker's decrypted mini program phone number value.
package com.crawler.weixin.weapp.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeappPhoneInfo {

	/** phone number without the country code */
	private String purePhoneNumber;
}
