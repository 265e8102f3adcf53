/*
 * Holds the module id shared by module entities; getModuleId is @JsonIgnore, so the id stays out
 * of JSON output.
 */
package com.crawler.horien.module.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class ModuleBase{
	private static final long serialVersionUID = 1L;
	
	private Long moduleId;
	
	@JsonIgnore
	public Long getModuleId() {
		return moduleId;
	}
	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}
	
}
