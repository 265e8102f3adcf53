/*
 * Profile completion fields: birthday as a Date, real name, gender and signature.
 */
package com.crawler.horien.dto.user;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 完善资料
 */
@Getter
@Setter
public class ImproveDto {
    private Date birthday;

    private String realName;

    private Integer gender;

    //个性签名
    private String sign;
}
