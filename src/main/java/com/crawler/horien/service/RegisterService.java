/*
 * Contract for turning a registration DTO into a User.
 */
package com.crawler.horien.service;

import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.model.User;

/**
 * 注册接口
 */
public interface RegisterService {
    User syncRegister(RegisterDto dto);
}
