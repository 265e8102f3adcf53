/*
 * Message for a user, with a type, title, content and related article id.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityMessage {
	private Long id;
	private Long userId;
	private Integer type;
	private String title;
	private String content;
	private Long articleId;
	private Date createTime;
}
