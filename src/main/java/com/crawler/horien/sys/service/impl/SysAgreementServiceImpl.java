package com.crawler.horien.sys.service.impl;

import com.crawler.horien.sys.model.SysAgreement;
import com.crawler.horien.sys.service.SysAgreementService;
import com.crawler.horien.sys.service.SysConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统协议实现类
 */
@Service
public class SysAgreementServiceImpl implements SysAgreementService {

    @Autowired
    private SysConfigService sysConfigService;

    /**
     * The agreement text is the setting of the same id; null when it is not set.
     */
    @Override
    public SysAgreement get(String id) {
        String content = sysConfigService.get(id);
        if (content == null) {
            return null;
        }
        SysAgreement agreement = new SysAgreement();
        agreement.setContent(content);
        return agreement;
    }

}
