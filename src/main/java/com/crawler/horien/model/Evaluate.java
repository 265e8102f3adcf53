/*
 * Plain Lombok bean for a user's evaluation of a goods item, with star held as text.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Evaluate {
	private Long evaluateId;
	private Long userId;
	private Long goodsId;
	private String nickName;
	private String portrait;
	private String star;
	private Date createTime;
}
