// Stand-in for the maker's com.crawler.utils.AlipayUtils (Alipay refund): Alipay is outside, so no refund is made and false is answered.
package com.crawler.utils;

import com.alipay.api.AlipayApiException;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlipayUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlipayUtils.class);

	/**
	 * refunds an Alipay payment; here always false (nothing refunded)
	 */
	public static Boolean refund(String outTradeNo, String tradeNo, BigDecimal refundAmount, String reason)
			throws AlipayApiException {
		LOGGER.warn("Alipay refund not made (outside service): outTradeNo={}, tradeNo={}, amount={}, reason={}",
				outTradeNo, tradeNo, refundAmount, reason);
		return Boolean.FALSE;
	}
}
