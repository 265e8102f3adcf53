/*
 * Plain Lombok bean for one join record, with the joining user's nickname, portrait and buy count.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class JoinRecord {
	private Long joinRecordId;
	private Long joinId;
	private Integer joinType;
	private Long userId;
	private String nickName;
	private String portrait;
	/**
	 * A primitive long, so it reads 0 rather than null when unset.
	 */
	private long buyNum;
	private Date createTime;
}
