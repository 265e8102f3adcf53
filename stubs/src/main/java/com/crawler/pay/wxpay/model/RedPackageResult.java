// Stand-in for the maker's WeChat red package send result.
package com.crawler.pay.wxpay.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RedPackageResult {

	/** SUCCESS or FAIL */
	private String resultCode;

	private String errCode;

	private String errCodeDes;

	/** the merchant's order number */
	private String mchBillno;

	/** WeChat's red package number, given when it was sent */
	private String sendListid;

	/** true when WeChat sent the red package and the user may open it */
	public boolean canReceive() {
		return "SUCCESS".equals(resultCode) && sendListid != null;
	}
}
