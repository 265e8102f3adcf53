/*
 * Community post with the author's id and portrait, title, content, photos as JSON text, type,
 * visit and share counts, creation time and coin.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityArticle {
	private Long communityArticleId;
	private Long articleUserId;
	private String articleUserPortrait;
	private String articleTitle;
	private String articleContent;
	private String photoJson;
	private Integer articleType;
	private Long visitNum;
	private Long shareNum;
	private Date createTime;
	private Integer coin;
}
