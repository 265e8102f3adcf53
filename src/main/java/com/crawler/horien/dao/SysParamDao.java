/*
 * Declares a single lookup of a SysParam row by its param name.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.SysParam;

import org.apache.ibatis.annotations.Param;

public interface SysParamDao {
    SysParam getByParam(@Param("param") String param);
}
