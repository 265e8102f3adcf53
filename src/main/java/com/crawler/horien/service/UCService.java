package com.crawler.horien.service;

import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.model.User;
import com.crawler.waf.security.authens.OauthAccessToken;

/**
 * UC接口
 */
public interface UCService {
    /**
     * 注册
     * @param registerDto
     * @return
     */
    User register(RegisterDto registerDto);
    /**
     * 简单登录(不校验验证码)
     * @param userId
     * @return
     */
    OauthAccessToken simpleLogin(Long userId);
    /**
     * 简单登录(不校验验证码)
     * @param appid
     * @param userId
     * @return
     */
    OauthAccessToken appLogin(String appid, Long userId);

}
