/*
 * Exposes one read-only endpoint that returns the current floating banner from SuspensionService.
 */
package com.crawler.horien.controller;

import com.crawler.horien.model.Suspension;
import com.crawler.horien.service.SuspensionService;
import com.crawler.waf.annotations.ApiVersion;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 悬浮banner
 *
 */
@RestController
@RequestMapping(value = {"/suspension", "v{version}/suspension"})
@ApiVersion(value = 1.0f)
public class SuspensionController {

    @Autowired
    private SuspensionService suspensionService;

    /**
     * 获取悬浮banner
     *
     */
    @RequestMapping(value = "get", method = {RequestMethod.GET})
    public Map<String, Object> getSuspension() {
        // The banner is wrapped under the key "suspension". If the service returns null, the map
        // still goes back with a null value.
        Map<String, Object> map = new HashMap<String, Object>();
        Suspension suspension = suspensionService.getSuspension();
        map.put("suspension", suspension);
        return map;
    }
}
