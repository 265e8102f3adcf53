package com.crawler.horien.sys.service.impl;

import com.crawler.horien.sys.model.SysAgreement;
import com.crawler.horien.sys.service.SysAgreementService;

import org.springframework.stereotype.Service;

/**
 * 系统协议实现类
 */
@Service
public class SysAgreementServiceImpl implements SysAgreementService {

    /**
     * Returns null for every id, so callers must handle a missing agreement.
     */
    @Override
    public SysAgreement get(String id) {
        return null;
    }

}
