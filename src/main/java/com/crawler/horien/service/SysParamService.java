/*
 * Contract that fetches system parameters by app id and returns the app discount.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.SysParam;

public interface SysParamService {
    SysParam getByParam(String appid);

    SysParam getAppDiscount();
}
