// Stand-in for the maker's WeChat red package query result.
package com.crawler.pay.wxpay.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RedPackageQueryResult {

	/** SENDING, SENT, FAILED, RECEIVED, RFUND_ING or REFUND */
	private String status;
}
