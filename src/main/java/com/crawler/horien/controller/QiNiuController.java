/*
 * Gives clients an upload token for Qiniu cloud storage, taken from QiNiuUtils and wrapped in a
 * SimpleVo. No request data or user id is used.
 */
package com.crawler.horien.controller;

import com.crawler.horien.vo.SimpleVo;
import com.crawler.res.utils.QiNiuUtils;
import com.crawler.waf.annotations.ApiVersion;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 七牛云相关操作
 */
@RestController
@RequestMapping(value = { "/qiniu", "v{version}/qiniu" })
@ApiVersion(1.0f)
public class QiNiuController {

    /**
     * 获取上传token
     */
    @RequestMapping("/uptoken")
    public SimpleVo getUploadToken() {
        // A new token is fetched on every request.
        String token = QiNiuUtils.getUpToken();
        return SimpleVo.from(token);
    }
}
