/*
 * Declares one call that stores a Page access record.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.Page;

public interface PageService {

    /**
     * 保存访问log
     * @param page
     */
    void save(Page page);

}
