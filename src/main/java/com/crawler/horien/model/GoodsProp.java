/*
 * Plain Lombok bean for a goods property, nested under another property through parentId.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsProp {
	private Long goodsPropId;
	private Long parentId;
	private String propName;
}
