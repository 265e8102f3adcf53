/*
 * Stands in for user-center calls: registration only converts the DTO into a User without storing
 * it, and both logins build a token locally via UcSimulator with the type "MAC".
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.model.User;
import com.crawler.horien.service.UCService;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.utils.BeanUtils;
import com.crawler.waf.security.authens.OauthAccessToken;

import org.springframework.stereotype.Service;

@Service
public class UCServiceImpl implements UCService {

    @Override
    public User register(RegisterDto registerDto) {
        return BeanUtils.convert(registerDto, User.class);
    }

    @Override
    public OauthAccessToken simpleLogin(Long userId) {
        return UcSimulator.generate(userId, "MAC");
    }

    @Override
    public OauthAccessToken appLogin(String loginName, Long userId) {
        OauthAccessToken userToken = UcSimulator.generate(userId, "MAC");
        // Unlike simpleLogin, this also stores the token's MAC key under the login name in
        // UserCacheManager.
        UserCacheManager.saveMacKey(loginName, userToken.getMacKey());
        return userToken;
    }
}
