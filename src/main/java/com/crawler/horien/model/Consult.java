/*
 * Plain Lombok bean for a consult on a goods item, carrying the asker's nickname and portrait
 * alongside the text.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Consult {
	private Long consultId;
	private Long userId;
	private Long goodsId;
	private String content;
	private String portrait;
	private String nickName;
	private Integer isReply;
	private Date createTime;
}
