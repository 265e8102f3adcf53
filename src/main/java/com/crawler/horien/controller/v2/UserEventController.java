/*
 * Lets a user list, add and remove events such as likes, follows and favorites. Each event is
 * keyed by user id, event type, target type and target id. Listing takes optional filters and
 * paging from query parameters. Adding and removing use the current user from UcManager and look
 * up an existing event with the same key before changing anything.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.user.service.UserEventService;
import com.crawler.horien.vo.UserEventVo;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 用户关注、收藏等
 * </p>
 */
@RestController("v1UserEventController")
@RequestMapping(value = { "/user/events", "v{version}/user/events" })
@ApiVersion(1f)
public class UserEventController {
    @Autowired
    private UserEventService userEventService;

    /**
     * 获取用户事件列表
     */
    @RequestMapping(method = RequestMethod.GET)
    public Page<UserEventVo> findPage(@RequestParam(value = "type", required = false) String type, @RequestParam(value = "target_type", required = false) String targetType,
            @RequestParam(value = "target_id", required = false) Long targetId, @RequestParam(value = "user_id", required = false) Long userId,
            @RequestParam(value = "page", defaultValue = "1", required = false) Integer pageNo, @RequestParam(value = "size", defaultValue = "10", required = false) Integer pageSize, @RequestParam(value = "orderBy", required = false) String orderBy) {
        // The page is built with size first, then page number, so a request with no parameters
        // asks for page 1 of 10.
        Page<UserEventVo> page = new Page<UserEventVo>(pageSize, pageNo);
        // A caller's orderBy is applied only when it is not empty and
        // CommunityArticleController.isSafeOrderBy accepts it; otherwise the page keeps its
        // default order.
        if (!StringUtils.isNullOrEmpty(orderBy) && CommunityArticleController.isSafeOrderBy(orderBy)) {
            page.setOrderBy(orderBy);
        }
        // Filters left out of the request reach the service as null.
        return userEventService.findPage(page, userId, type, targetType, targetId);
    }

    /**
     * 点赞、关注、收藏等操作
     * 
     * @param type
     *            操作类型
     * @param targetType
     *            目标类型
     * @param targetId
     *            目标ID
     */
    @RequestMapping(value = "/{type}/{target_type}/{target_id}", method = RequestMethod.POST)
    public void add(@PathVariable("type") String type, @PathVariable("target_type") String targetType, @PathVariable("target_id") Long targetId) {
        Long userId = UcManager.getLongUserId();
        // One event per user, type, target type and target id: a second identical request finds
        // the first and fails with a SimpleException instead of saving again.
        UserEvent userEvent = userEventService.find(userId, type, targetType, targetId);
        if (userEvent != null) {
            throw new SimpleException("请勿重复操作");
        } else {
            userEvent = new UserEvent();
            userEvent.setUserId(userId);
            userEvent.setType(type);
            userEvent.setTargetType(targetType);
            userEvent.setTargetId(targetId);
            userEventService.save(userEvent);
        }
    }

    /***
     * 取消点赞、关注、收藏等操作
     * 
     * @param type
     *            操作类型
     * @param targetType
     *            目标类型
     * @param targetIds
     *            目标ID，多个以逗号分隔
     */
    @RequestMapping(value = "/{type}/{target_type}/{target_ids}", method = RequestMethod.DELETE)
    public void remove(@PathVariable("type") String type, @PathVariable("target_type") String targetType, @PathVariable("target_ids") String targetIds) {
        Long userId = UcManager.getLongUserId();
        // Target ids arrive as one comma-separated path segment, so "3,7,9" removes up to three
        // events of the same type and target type.
        List<Integer> ids = StringUtils.split2Ingeter(targetIds, ",");
        for (Integer targetId : ids) {
            // Each id is widened to long for the lookup, and ids with no matching event are
            // skipped, so removing something never added is not an error.
            UserEvent userEvent = userEventService.find(userId, type, targetType, (long) targetId);
            if (userEvent == null) {
                continue;
            } else {
                userEventService.delete(userEvent);
            }
        }
    }

}
