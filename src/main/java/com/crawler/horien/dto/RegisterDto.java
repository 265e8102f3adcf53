/*
 * Sign-up fields: login name, password, phone, nickname, real name, portrait and gender.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 注册信息，按同名属性转换为 User
 */
@Getter
@Setter
public class RegisterDto {
    private String loginName;

    private String password;

    private String phone;

    private String nickName;

    private String realName;

    private String portrait;

    private Integer gender;
}
