/*
 * Looks up a system parameter by name through two cache levels before the database: the in-process
 * ApiCacheUtils cache, then Redis, then SysParamDao, all under the key "sys:config:" plus the
 * name.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.SysParamDao;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.util.ApiCacheUtils;
import com.crawler.redis.utils.RedisManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysParamServiceImpl implements SysParamService {

    @Autowired
    private SysParamDao sysParamDao;

    @Override
    public SysParam getByParam(String param) {
        String key =  "sys:config:" + param;
        SysParam sysParam = ApiCacheUtils.get(key, SysParam.class);
        if(sysParam == null) {
            sysParam = (SysParam) RedisManager.get(key, SysParam.class);
            if(sysParam != null) {
                ApiCacheUtils.set(key, sysParam);
            }
        }

        // A database hit is written to Redis only, so the local cache fills on a later call's
        // Redis hit; a null result is never cached, so an absent parameter queries the database on
        // every call.
        if(sysParam == null){
            sysParam = sysParamDao.getByParam(param);
            if(sysParam != null) {
                RedisManager.set(key, sysParam);
            }
        }

        return sysParam;
    }

    @Override
    public SysParam getAppDiscount() {
        return getByParam("discount");
    }
}
