/*
 * One like on an article, combining the like record with the article title and the liker's
 * nickname and portrait.
 */
package com.crawler.horien.community.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LikeVo {
    //点赞记录id（user_event）
    private Long id;

    private Long articleId;

    private String articleTitle;

    //点赞人
    private Long userId;

    private String nickName;

    private String portrait;

    private Date createTime;
}
