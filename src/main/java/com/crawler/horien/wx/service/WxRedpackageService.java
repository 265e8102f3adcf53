/*
 * Red packet operations: reading and storing records, sending a packet for a record, querying its
 * payout state, and finding records by target or still unreceived.
 */
package com.crawler.horien.wx.service;

import com.crawler.horien.wx.model.WxRedpackage;
import com.crawler.pay.wxpay.model.RedPackageQueryResult;
import com.crawler.pay.wxpay.model.RedPackageResult;

import java.util.List;

public interface WxRedpackageService {
	public WxRedpackage get(String id);

	public void insert(WxRedpackage wxRedpackage);

	public void update(WxRedpackage wxRedpackage);

	public RedPackageResult sendMpRedpackage(WxRedpackage wxRedpackage);

	public RedPackageQueryResult queryRedpackage(WxRedpackage wxRedpackage);

	public WxRedpackage find(String targetType, String targetId);

	public List<WxRedpackage> findUnReceived();
}
