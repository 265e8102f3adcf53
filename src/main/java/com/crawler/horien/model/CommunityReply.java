/*
 * Reply to an article with replier snapshot fields; isDel is a nullable Boolean, while
 * targetUserDel is a primitive that defaults to false.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityReply {
	private Long communityReplyId;
	private Long articleId;
	private Long userId;
	private String userNickName;
	private String userPortrait;
	private String replyContent;
	private Date createTime;
	private Boolean isDel;
	private boolean targetUserDel;
}
