/*
 * Implements the red packet service. Storage calls go straight to WxRedpackageDao. Send and query
 * build a WxpayConfig from the record, call WxpayUtils, and move the record's status forward from
 * the result. Status 0 becomes 1 after a send whose result is receivable; status 1 becomes 2 on
 * RECEIVED, or -1 on FAILED or REFUND. The record id serves as the order number for both calls.
 */
package com.crawler.horien.wx.service.impl;

import com.crawler.horien.consume.ConsumerWeappConfig;
import com.crawler.horien.wx.dao.WxRedpackageDao;
import com.crawler.horien.wx.model.WxRedpackage;
import com.crawler.horien.wx.service.WxRedpackageService;
import com.crawler.pay.alipay.exception.PayException;
import com.crawler.pay.wxpay.WxpayConfig;
import com.crawler.pay.wxpay.WxpayUtils;
import com.crawler.pay.wxpay.model.RedPackageQueryResult;
import com.crawler.pay.wxpay.model.RedPackageResult;
import com.crawler.utils.IpAddressUtils;
import com.crawler.utils.RequestUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WxRedpackageServiceImpl implements WxRedpackageService {
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Resource
	private WxRedpackageDao wxRedpackageDao;

	@Override
	public WxRedpackage get(String id) {
		return wxRedpackageDao.get(id);
	}

	@Override
	public void insert(WxRedpackage wxRedpackage) {
		// Timestamps and delFlag 0 are filled in here and overwrite any values the caller set;
		// status is left as given.
		wxRedpackage.setCreateTime(new Date());
		wxRedpackage.setUpdateTime(new Date());
		wxRedpackage.setDelFlag(0);
		wxRedpackageDao.insert(wxRedpackage);
	}

	@Override
	public void update(WxRedpackage wxRedpackage) {
		wxRedpackageDao.update(wxRedpackage);
	}

	@Override
	public RedPackageResult sendMpRedpackage(WxRedpackage wxRedpackage) {
		WxpayConfig config = new WxpayConfig();
		config.setMchId(wxRedpackage.getMchId());
		// The API key and certificate path are set only for the app id matching WEAPP_APP_ID.
		// Other app ids get just the merchant id, app id and IP here.
		if (ConsumerWeappConfig.WEAPP_APP_ID.equals(wxRedpackage.getAppId())) {
			config.setApiKey(ConsumerWeappConfig.WEAPP_API_KEY);
			config.setCertPath("cert"); // 哪里配置微信支付的部署环境？
		}
		// The IP is taken from the request that RequestUtils returns.
		config.setIp(IpAddressUtils.getIpAddress(RequestUtils.getRequest()));
		config.setAppId(wxRedpackage.getAppId());
		String sendName = wxRedpackage.getSendName();
		String openId = wxRedpackage.getOpenid();
		String orderNo = wxRedpackage.getId();
		BigDecimal amount = wxRedpackage.getAmount();
		String wishing = wxRedpackage.getWishing();
		String activityName = wxRedpackage.getActivityName();
		String remark = wxRedpackage.getRemarks();
		String sceneId = null;

		RedPackageResult result = WxpayUtils.sendMiniprogramhb(config, sendName, openId, orderNo, amount, wishing,
				activityName, remark, sceneId);
		// Status must be non-null because intValue is called on it. A record already at status 1
		// keeps its stored trade number on a repeated send.
		if (wxRedpackage.getStatus().intValue() == 0 && result.canReceive()) {// 防止重复发放红包
			wxRedpackage.setTradeNo(result.getSendListid());
			wxRedpackage.setStatus(1);
			wxRedpackageDao.update(wxRedpackage);
		}
		return result;
	}

	@Override
	public RedPackageQueryResult queryRedpackage(WxRedpackage wxRedpackage) {
		WxpayConfig config = new WxpayConfig();
		config.setMchId(wxRedpackage.getMchId());
		if (ConsumerWeappConfig.WEAPP_APP_ID.equals(wxRedpackage.getAppId())) {
			config.setApiKey(ConsumerWeappConfig.WEAPP_API_KEY);
			config.setCertPath("cert"); // 哪里配置微信支付的部署环境？
		}
		config.setAppId(wxRedpackage.getAppId());
		String orderNo = wxRedpackage.getId();
		try {
			RedPackageQueryResult result = WxpayUtils.queryRedpack(config, orderNo);
			// Only records at status 1 are written; a record at any other status, such as 2, is
			// returned without an update. Query results other than these three statuses leave the
			// status at 1 but still persist the record.
			if (wxRedpackage.getStatus().intValue() == 1) {
				if ("RECEIVED".equals(result.getStatus())) {
					wxRedpackage.setStatus(2);
				} else if ("FAILED".equals(result.getStatus()) || "REFUND".equals(result.getStatus())) {
					wxRedpackage.setStatus(-1);
				}
				wxRedpackageDao.update(wxRedpackage);
			}
			return result;
		} catch (PayException e) {
			logger.error("{} {} => {}", orderNo, wxRedpackage.getAppId(), e.getMessage());
			throw e;
		}
	}

	@Override
	public WxRedpackage find(String targetType, String targetId) {
		return wxRedpackageDao.find(targetType, targetId);
	}

	@Override
	public List<WxRedpackage> findUnReceived() {
		return wxRedpackageDao.findUnReceived();
	}

}
