/*
 * Mapper that fetches one system config row by string id.
 */
package com.crawler.horien.sys.dao;

import com.crawler.horien.sys.model.SysConfig;

public interface SysConfigDao
{
	SysConfig get(String id);
}
