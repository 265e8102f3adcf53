/*
 * Login request holding the phone number, the SMS code and the mini program login code.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginDto {
    //手机号
    private String loginName;

    //短信验证码
    private String code;

    //小程序登录 code
    private String authCode;
}
