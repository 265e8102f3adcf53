/*
 * Mutable bean for one like on an article, with the liker's id, nickname, portrait and time.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityLikeVo {
    private Long articleId;

    private Long userId;

    private String nickName;

    private String portrait;

    private Date createTime;
}
