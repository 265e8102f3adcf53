/*
 * Plain Lombok bean holding only a group activity's id and state.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupActivity {
	private Integer groupActivityId;
	private Integer state;
}
