/*
 * A user's collect record for goods, with a type, a delete flag and a creation time.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Collect {
	private Long collectId;
	private Long userId;
	private Long goodsId;
	private Integer collectType;
	private Integer isDel;
	private Date createTime;
}
