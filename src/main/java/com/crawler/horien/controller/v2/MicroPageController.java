/*
 * Serves a single micro page by numeric id through MicroPageService, mapped under the versioned
 * micropages path while annotated with API version 1.0.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.module.entity.MicroPage;
import com.crawler.horien.module.service.MicroPageService;
import com.crawler.waf.annotations.ApiVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微页面
 *
 */
@RestController("v2MicroPageController")
@RequestMapping("/v{version}/micropages")
@ApiVersion(1.0f)
public class MicroPageController {
    @Autowired
    private MicroPageService microPageService;

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public MicroPage get(@PathVariable("id")Long id) {
        // Returns whatever the service yields for the id, including null, with no further checks.
        return microPageService.get(id);
    }
}
