/*
 * Returns one ModuleFloor record keyed by a module id.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleFloor;

import javax.annotation.Resource;

@Resource
public interface ModuleFloorDao{

    ModuleFloor findByModuleId(Long moduleId);

}
