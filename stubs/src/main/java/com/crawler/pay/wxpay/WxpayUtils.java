// Stand-in for the maker's WeChat Pay helper: real MD5/HMAC-SHA256 signatures; unified order via WeChat Pay's API (outside stand-in by setting); red packages are not sent.
package com.crawler.pay.wxpay;

import com.crawler.pay.alipay.exception.PayException;
import com.crawler.pay.wxpay.model.RedPackageQueryResult;
import com.crawler.pay.wxpay.model.RedPackageResult;
import com.crawler.utils.http.HttpUtils;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxpayUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(WxpayUtils.class);

	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** The elements under the root of WeChat Pay's XML, by name */
	public static SortedMap<String, String> doXMLParse(String xml) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = builder.build(new StringReader(xml));
		SortedMap<String, String> map = new TreeMap<>();
		for (Element element : doc.getRootElement().getChildren()) {
			map.put(element.getName(), element.getTextNormalize());
		}
		return map;
	}

	/** True when the map's sign is the signature of its other parameters with key (sign_type MD5 or HMAC-SHA256) */
	public static boolean checkSign(SortedMap<String, String> map, String key) {
		String sign = map.get("sign");
		if (sign == null || key == null || key.isEmpty()) {
			return false;
		}
		return sign.equalsIgnoreCase(sign(map, key, map.get("sign_type")));
	}

	/** The answer that tells WeChat Pay a notification was taken */
	public static String successResponse() {
		return "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>";
	}

	/**
	 * App payment: places the order with WeChat Pay and returns, signed, what the app hands to the WeChat SDK
	 * (appid, partnerid, prepayid, package, noncestr, timestamp, sign).
	 */
	public static Object appUnifiedOrder(String orderNo, String body, BigDecimal fee, WxpayConfig config)
			throws JDOMException, IOException {
		String prepayId = unifiedOrder(orderNo, body, fee, null, "APP", config);
		SortedMap<String, String> params = new TreeMap<>();
		params.put("appid", config.getAppId());
		params.put("partnerid", config.getMchId());
		params.put("prepayid", prepayId);
		params.put("package", "Sign=WXPay");
		params.put("noncestr", nonce());
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("sign", sign(params, config.getApiKey(), "MD5"));
		return params;
	}

	/**
	 * JSAPI payment (official account or mini program): places the order with WeChat Pay and returns, signed, what
	 * wx.requestPayment / WeixinJSBridge needs (appId, timeStamp, nonceStr, package, signType, paySign).
	 */
	public static Object wechatUnifiedOrder(String orderNo, String body, BigDecimal fee, String openId,
			WxpayConfig config) throws JDOMException, IOException {
		String prepayId = unifiedOrder(orderNo, body, fee, openId, "JSAPI", config);
		SortedMap<String, String> params = new TreeMap<>();
		params.put("appId", config.getAppId());
		params.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("nonceStr", nonce());
		params.put("package", "prepay_id=" + prepayId);
		params.put("signType", "MD5");
		params.put("paySign", sign(params, config.getApiKey(), "MD5"));
		return params;
	}

	/**
	 * Red packages are not sent by this stand-in: the answer says FAIL, with no red package number.
	 */
	public static RedPackageResult sendMiniprogramhb(WxpayConfig config, String sendName, String openId,
			String orderNo, BigDecimal amount, String wishing, String actName, String remark, String sceneId) {
		LOGGER.warn("red package {} of {} to {} not sent: red packages are not sent here", orderNo, amount, openId);
		RedPackageResult result = new RedPackageResult();
		result.setResultCode("FAIL");
		result.setErrCode("NOT_SENT");
		result.setErrCodeDes("red packages are not sent here");
		result.setMchBillno(orderNo);
		return result;
	}

	/**
	 * No red package is ever sent here, so none was received: the status is FAILED.
	 */
	public static RedPackageQueryResult queryRedpack(WxpayConfig config, String orderNo) {
		RedPackageQueryResult result = new RedPackageQueryResult();
		result.setStatus("FAILED");
		return result;
	}

	/** pay/unifiedorder: the signed order goes to WeChat Pay; returns its prepay_id */
	private static String unifiedOrder(String orderNo, String body, BigDecimal fee, String openId, String tradeType,
			WxpayConfig config) throws JDOMException, IOException {
		SortedMap<String, String> params = new TreeMap<>();
		params.put("appid", config.getAppId());
		params.put("mch_id", config.getMchId());
		params.put("nonce_str", nonce());
		params.put("body", body);
		params.put("out_trade_no", orderNo);
		// in fen
		params.put("total_fee", fee.multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toPlainString());
		params.put("spbill_create_ip", config.getIp());
		params.put("notify_url", config.getNotifyUrl());
		params.put("trade_type", tradeType);
		if (openId != null) {
			params.put("openid", openId);
		}
		params.put("sign", sign(params, config.getApiKey(), "MD5"));

		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue()).append("]]></")
						.append(entry.getKey()).append('>');
			}
		}
		xml.append("</xml>");

		String answer = HttpUtils.httpsRequest(UNIFIED_ORDER_URL, "POST", xml.toString());
		if (answer == null || answer.trim().isEmpty()) {
			throw new PayException("WeChat Pay gave no answer");
		}
		SortedMap<String, String> result = doXMLParse(answer);
		if (!"SUCCESS".equals(result.get("return_code"))) {
			throw new PayException(String.valueOf(result.get("return_msg")));
		}
		if (!"SUCCESS".equals(result.get("result_code")) || result.get("prepay_id") == null) {
			throw new PayException(result.get("err_code") + " " + result.get("err_code_des"));
		}
		return result.get("prepay_id");
	}

	/**
	 * WeChat Pay's signature: the non-empty parameters but sign, sorted by name, joined as k=v&..., then &key=KEY;
	 * MD5 or HMAC-SHA256 (keyed with KEY), upper-case hex.
	 */
	private static String sign(SortedMap<String, String> params, String key, String signType) {
		if (key == null || key.isEmpty()) {
			throw new PayException("no WeChat Pay key set");
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue();
			if (!"sign".equals(entry.getKey()) && value != null && !value.isEmpty()) {
				text.append(entry.getKey()).append('=').append(value).append('&');
			}
		}
		text.append("key=").append(key);
		byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
		try {
			byte[] digest;
			if ("HMAC-SHA256".equalsIgnoreCase(signType)) {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
				digest = mac.doFinal(data);
			} else {
				digest = MessageDigest.getInstance("MD5").digest(data);
			}
			return Hex.encodeHexString(digest).toUpperCase();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String nonce() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}
}
