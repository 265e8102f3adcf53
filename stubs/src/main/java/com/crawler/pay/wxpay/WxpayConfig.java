// Stand-in for the maker's WeChat Pay merchant settings value.
package com.crawler.pay.wxpay;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WxpayConfig {

	private String appId;

	private String mchId;

	/** the merchant's API key that signs the parameters */
	private String apiKey;

	private String certPath;

	private String notifyUrl;

	/** the client's address */
	private String ip;
}
