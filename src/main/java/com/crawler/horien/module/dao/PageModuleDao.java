/*
 * Removes or lists the PageModule records of one page, both keyed by a page id bound under the
 * name pageId.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.PageModule;

import java.util.List;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;

@Resource
public interface PageModuleDao {

    /**
     * 清空页面下的所有模块记录
     */
    void deleteByPageId(@Param("pageId") Long pageId);

    List<PageModule> findByPageId(@Param("pageId") Long pageId);

}
