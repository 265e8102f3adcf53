/*
 * Plain Lombok bean holding a live id, its status and a size.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Live {
	private Integer id;
	private Integer liveStatus;
	private Integer size;
}
