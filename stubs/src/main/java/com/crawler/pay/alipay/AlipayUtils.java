// Stand-in for the maker's Alipay helper: order string signed by alipay-sdk (no network), notifications checked with AlipaySignature.
package com.crawler.pay.alipay;

import com.alipay.api.AlipayApiException;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayTradeAppPayModel;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.crawler.pay.alipay.exception.PayException;
import com.crawler.pay.common.OrderBase;
import com.crawler.waf.config.WafProperties;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AlipayUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * App payment: the signed order string the app hands to the Alipay SDK.
	 */
	public static String unifiedOrder(OrderBase order, String notifyUrl) {
		DefaultAlipayClient client = new DefaultAlipayClient(
				WafProperties.getProperty("alipay.gateway", "https://openapi.alipay.com/gateway.do"),
				WafProperties.getProperty("alipay.app_id"), WafProperties.getProperty("alipay.private_key"), "json",
				CHARSET, WafProperties.getProperty("alipay.public_key"), signType());
		AlipayTradeAppPayModel model = new AlipayTradeAppPayModel();
		model.setOutTradeNo(order.getOrderNo());
		model.setTotalAmount(order.getFee().setScale(2, RoundingMode.HALF_UP).toPlainString());
		model.setSubject(order.getSubject());
		model.setBody(order.getDetail());
		model.setProductCode("QUICK_MSECURITY_PAY");
		AlipayTradeAppPayRequest request = new AlipayTradeAppPayRequest();
		request.setBizModel(model);
		request.setNotifyUrl(notifyUrl);
		try {
			return client.sdkExecute(request).getBody();
		} catch (AlipayApiException e) {
			throw new PayException("Alipay order not signed: " + e.getErrMsg(), e);
		}
	}

	/** True when the notification's parameters carry Alipay's signature (checked with Alipay's public key) */
	public static boolean notifyCheck(HttpServletRequest request) throws AlipayApiException {
		Map<String, String> params = new HashMap<>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			params.put(entry.getKey(), String.join(",", entry.getValue()));
		}
		return AlipaySignature.rsaCheckV1(params, WafProperties.getProperty("alipay.public_key"), CHARSET, signType());
	}

	private static String signType() {
		return WafProperties.getProperty("alipay.sign_type", "RSA2");
	}
}
