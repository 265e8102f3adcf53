/*
 * Declares no methods, so this interface defines no lookups itself.
 */
package com.crawler.horien.module.dao;

import javax.annotation.Resource;

@Resource
public interface ModuleNavbarDao {

}
