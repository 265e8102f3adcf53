/*
 * Summary for a user's own community page: identity fields plus counts of posts, and of shares,
 * likes and views received.
 */
package com.crawler.horien.community.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityMineVo {
    private Long userId;

    private String nickName;

    private String portrait;

    //发帖数
    private Integer articleCount;

    //被分享数
    private Integer shareCount;

    //被点赞数
    private Integer likeCount;

    //被浏览数
    private Integer viewCount;
}
