/*
 * Records page views. Each request maps a page path to a stored page id, creating the page on its
 * first visit, and saves one click row for the logged-in user. The Redis key "path_" plus the path
 * caches the page id so later visits skip creating the page. Errors are logged and not rethrown.
 */
package com.crawler.horien.controller;

import com.crawler.horien.model.Page;
import com.crawler.horien.model.PageClick;
import com.crawler.horien.service.PageClickService;
import com.crawler.horien.service.PageService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * 点击量
 */
@RestController
@RequestMapping(value = { "/pageclick", "v{version}/pageclick" })
@ApiVersion(1.0f)
public class PageController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private PageService pageService;
    @Autowired
    private PageClickService pageClickService;

    /**
     * 流量统计
     *
     * @param path
     */
    @RequestMapping(value = "/intopage", method = RequestMethod.GET)
    @Transactional
    public synchronized void intoPage(@RequestParam(value = "path") String path, @RequestParam(value = "page_name") String pageName) {

        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();

            // A missing or empty cached id means the page is new. Its id is read from the page
            // after save and cached before the click is written.
            if (StringUtils.isNullOrEmpty(jedis.get("path_" + path))) {
                Page page = new Page();
                page.setPagePath(path);
                page.setPageName(pageName);
                pageService.save(page);
                // This Redis write comes before the click is saved, so a failure while saving the
                // click still leaves the page id cached.
                jedis.set("path_" + path, page.getId() + "");

                PageClick pageClick = new PageClick();
                pageClick.setPageId(page.getId());
                pageClick.setUserId(UcManager.getLongUserId());
                pageClickService.save(pageClick);
            } else {
                PageClick pageClick = new PageClick();
                // The cached string is parsed back into a long page id.
                pageClick.setPageId(Long.parseLong(jedis.get("path_" + path)));
                pageClick.setUserId(UcManager.getLongUserId());
                pageClickService.save(pageClick);
            }
        } catch (Exception ex) {
            // Exceptions are caught here, so none leaves the method and Spring's @Transactional
            // does not roll back rows saved before the failure.
            logger.error(ex.getMessage(), ex);
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }

    }

}
