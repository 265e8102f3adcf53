/*
 * Plain Lombok bean for a community type, nested under another type through parentId.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityType {
	private Long communityTypeId;
	private Long parentId;
	private String typeName;
	private Integer status;
}
