/*
 * Service contract for inserting a VIP record; the implementation sets its create time.
 */
package com.crawler.horien.user.service;

import com.crawler.horien.user.model.VipRecord;

public interface VipRecordService {

	void insert(VipRecord vipRecord);
	
}
