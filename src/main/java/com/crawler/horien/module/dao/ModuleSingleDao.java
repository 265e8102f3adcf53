/*
 * Returns a module's ModuleSingle by module id, and a list of ModuleSlide records for an app id
 * and channel pair bound via @Param.
 */
package com.crawler.horien.module.dao;

import com.crawler.horien.module.entity.ModuleSingle;
import com.crawler.horien.module.entity.ModuleSlide;

import java.util.List;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;

@Resource
public interface ModuleSingleDao{

	ModuleSingle findByModuleId(Long moduleId);

	List<ModuleSlide> findByChannel(@Param("appId")String appId,@Param("channel") String channel);
}
