/*
 * Serves the logged-in user's messages as a paged list, and serves a single message that is marked
 * read when it is viewed. Both handlers refuse to run without a user id from UcManager, and detail
 * refuses a message owned by another user.
 */
package com.crawler.horien.controller;

import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Message;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.MessageService;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息
 */
@RestController
@RequestMapping(value = {"/message", "v{version}/message"})
@ApiVersion(1.0f)
public class MessageController {

    @Autowired
    private MessageService messageService;

    /**
     * 消息列表
     *
     * @return
     */
    @RequestMapping(value = "list", method = RequestMethod.GET)
    public PageInfo list(@RequestParam(value = "page_no", required = false, defaultValue = "1") Integer pageNo,
                         @RequestParam(value = "page_size", required = false, defaultValue = "10") Integer pageSize) {
        Long userId = UcManager.getLongUserId();
        if (userId == null) {
            throw new SimpleException("参数错误");
        }

        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // 分页须在查询之前设置
        PageHelper.startPage(pageNo, pageSize);
        // This service query is the next query on the thread, so PageHelper limits it to page
        // pageNo of size pageSize. Only the items are copied into the returned PageInfo.
        List<Message> list = messageService.list(userId);
        PageInfo pageInfo = new PageInfo<>();
        pageInfo.setItems(list);
        return pageInfo;
    }

    /**
     * 消息详情
     *
     * @return
     */
    @RequestMapping(value = "detail", method = RequestMethod.GET)
    public Message detail(@RequestParam(value = "id") Long id) {
        Long userId = UcManager.getLongUserId();

        if (userId == null) {
            throw new SimpleException("参数错误");
        }

        Message message = messageService.detail(id);
        // A missing message, or one with no owner, passes this check. The exception is thrown
        // before update, so another user's message is never marked read.
        if (message != null && message.getUserId() != null && !message.getUserId().equals(userId)) {
            throw new SimpleException("不能查看他人消息");
        }
        // 设置消息已读
        messageService.update(id);

        // Returns null when no message has this id.
        return message;
    }
}
