package com.crawler.horien.service;

/**
 *
 * 短信service
 */
public interface SmsRecordService {

    /**
     * 统计手机号码总数量
     * @param phone
     * @return
     */
    int countByPhone(String phone);

    /**
     * 保存信息
     * @param content
     * @param phone
     */
    void save(String content, int phone);

    /**
     * Returns the code for the given phone number as a String.
     */
    public String getNewCodeByPhone(String phone);

}
