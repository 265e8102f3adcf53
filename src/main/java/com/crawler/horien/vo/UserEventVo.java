/*
 * Describes one user event: who acted, with nickname and portrait for display, the event type, the
 * kind and id of its target, and when.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserEventVo {
    private Long id;

    private Long userId;

    //操作用户的昵称、头像
    private String nickName;

    private String portrait;

    private String type;

    private String targetType;

    private Long targetId;

    private Date createTime;
}
