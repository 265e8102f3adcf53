/*
 * Declares a per-user message list and total, single-message detail and update by id, and a send
 * call that returns Messages.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.Message;

import java.util.List;

public interface MessageService {
    List<Message> list(Long userId);

    Integer total(Long userId);

    Message detail(Long id);

    void update(Long id);

    /**
     * 定时发送消息推送
     * @return java.util.List<com.crawler.horien.model.Message>
     */
    List<Message> sendMessage();
}
