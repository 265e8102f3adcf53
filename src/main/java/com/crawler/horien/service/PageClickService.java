/*
 * Declares one call that stores a PageClick access record.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.PageClick;

public interface PageClickService {

    /**
     * 保存访问log
     * @param PageClick
     */
    void save(PageClick PageClick);

}
