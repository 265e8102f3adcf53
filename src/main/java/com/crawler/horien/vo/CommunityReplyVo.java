/*
 * Mutable bean for one article reply with its author, content and like count; the primitive like
 * flag defaults to false and Lombok exposes it as isLike().
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityReplyVo {
    private Long communityReplyId;

    private Long articleId;

    private String articleTitle;

    private Long userId;

    private String userNickName;

    private String userPortrait;

    private String replyContent;

    private Date createTime;

    //点赞数
    private Integer likeNum;

    //当前用户是否点赞
    private boolean like;
}
