/*
 * Reply view that holds its ids as strings, plus the replier's nickname, portrait, content, time
 * and coins earned.
 */
package com.crawler.horien.dto;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityReplyDto {
    private String communityReplyId;

    private String articleId;

    //回复人id
    private String articleUserId;

    private String userNickName;

    private String userPortrait;

    private String replyContent;

    private Date createTime;

    //获得的金币
    private Integer coin;
}
