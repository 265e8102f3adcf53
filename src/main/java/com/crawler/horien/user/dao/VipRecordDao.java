/*
 * Mapper that inserts a VIP record; its service sets the create time first.
 */
package com.crawler.horien.user.dao;

import com.crawler.horien.user.model.VipRecord;

public interface VipRecordDao {

	int insert(VipRecord vipRecord);
	
}
