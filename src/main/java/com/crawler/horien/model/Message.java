/*
 * Plain Lombok bean for a user message. Jackson skips userId, so JSON output carries only the id,
 * title, content and time.
 */
package com.crawler.horien.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 消息
 */
@Getter
@Setter
public class Message {
    private Long id;
    @JsonIgnore
    private Long userId;
    private String title;
    private String content;
    private Date createTime;
}
