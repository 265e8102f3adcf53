/*
 * Profile update fields: gender, portrait, signature, and a login name that is saved as the
 * nickname.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserInfoDTO {
    private Integer gender;

    //作为昵称保存
    private String loginName;

    private String portrait;

    //个性签名
    private String sign;
}
