/*
 * Mutable bean for one user event: the user, the event type, the target's type and id, a
 * target-user deletion flag and the creation time.
 */
package com.crawler.horien.user.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户事件(点赞、分享...)
 */
@Getter
@Setter
public class UserEvent {
    private Long id;
    private Long userId;
    private String type;
    private String targetType;
    private Long targetId;
    private Boolean targetUserDel;
    private Date createTime;
}
