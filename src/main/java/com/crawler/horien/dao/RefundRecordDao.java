/*
 * MyBatis mapper with a single void save method for RefundRecord entities.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.RefundRecord;

public interface RefundRecordDao {

    void save(RefundRecord refundRecord);

}
