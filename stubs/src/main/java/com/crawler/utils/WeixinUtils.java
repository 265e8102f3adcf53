// Stand-in for the maker's com.crawler.utils.WeixinUtils (WeChat Pay refund): WeChat Pay is outside, so no refund is made and false is answered.
package com.crawler.utils;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(WeixinUtils.class);

	/**
	 * refunds a WeChat payment; here always false (nothing refunded)
	 */
	public static Boolean refund(String appId, String mchId, String certName, String apiKey, String outTradeNo,
			String transactionId, String outRefundNo, BigDecimal refundFee, Long userId) {
		LOGGER.warn("WeChat Pay refund not made (outside service): appId={}, outTradeNo={}, outRefundNo={}, fee={}, userId={}",
				appId, outTradeNo, outRefundNo, refundFee, userId);
		return Boolean.FALSE;
	}
}
