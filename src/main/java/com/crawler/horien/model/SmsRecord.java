/*
 * Plain Lombok bean recording a code sent to a phone, and when it was sent.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 短信记录
 */
@Getter
@Setter
public class SmsRecord {
    private String phone;
    private String code;
    private Date createTime;
}
