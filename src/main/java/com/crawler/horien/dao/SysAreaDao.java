/*
 * Declares SysArea lookups, either by an Integer type or by a parent id given as a string.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SysArea;

import java.util.List;

public interface SysAreaDao {
    List<SysArea> findByType(Integer type);

    List<SysArea> findByParentId(String id);
}
