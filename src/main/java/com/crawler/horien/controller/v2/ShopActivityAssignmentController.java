/*
 * Read-only endpoints over shop activity assignments: one lookup by id that only returns the
 * record to its consumer or sharer, and paged or list queries filtered by the caller's role. The
 * mode parameter picks the role: "sharer" filters by the UcManager user id as sharer, and any
 * other value, with "consumer" as the default, filters by the ConsumerUcManager id as consumer.
 * findPage and findList build the same status and shop condition and differ only in whether a Page
 * is passed to the service.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.shop.model.ShopActivityAssignment;
import com.crawler.horien.shop.service.CardService;
import com.crawler.horien.shop.service.ShopActivityAssignmentService;
import com.crawler.horien.shop.service.ShopActivityService;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2ShopActivityAssignmentController")
@RequestMapping("v{version}/shop/activity/assignments")
@ApiVersion(2.0f)
public class ShopActivityAssignmentController {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private CardService cardService;
    @Autowired
    private ShopActivityService shopActivityService;
    @Autowired
    private ShopActivityAssignmentService shopActivityAssignmentService;

    @RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
    public ShopActivityAssignment get(@PathVariable("id") Long id) {
        Long userId = UcManager.getLongUserId();
        ShopActivityAssignment assignment = shopActivityAssignmentService.get(id);
        // && binds tighter than ||, so null is returned when the record is missing or when the
        // caller is neither its consumer nor its sharer.
        if (assignment == null || !userId.equals(assignment.getConsumerId()) && !userId.equals(assignment.getSharerUserId())) {
            return null;
        }
        return assignment;
    }

    @RequestMapping(method = RequestMethod.GET)
    public Page<ShopActivityAssignment> findPage(@RequestParam(value = "page", required = false, defaultValue = "1") Integer pageNo,
            @RequestParam(value = "size", required = false, defaultValue = "20") Integer pageSize,
            @RequestParam(value = "shopId", required = false) Integer shopId,
            @RequestParam(value = "mode", required = false, defaultValue = "consumer") String mode,
            @RequestParam("status") Integer status) {
        ShopActivityAssignment condition = new ShopActivityAssignment();
        // Only the exact string "sharer" switches roles; any other value, including a misspelt
        // one, falls back to the consumer filter.
        if ("sharer".equals(mode)) {
            Long sharerUserId = UcManager.getLongUserId();
            condition.setSharerUserId(sharerUserId);
        } else {
            Long consumerId = ConsumerUcManager.getUserId();
            condition.setConsumerId(consumerId);
        }
        // status is a required parameter while shopId may be null, in which case it is passed on
        // unset in the condition.
        condition.setStatus(status);
        condition.setShopId(shopId);
        // The Page constructor takes the size first and the page number second, the reverse of the
        // parameter order above.
        Page<ShopActivityAssignment> page = new Page<ShopActivityAssignment>(pageSize, pageNo);
        return shopActivityAssignmentService.findPage(page, condition);
    }

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public List<ShopActivityAssignment> findList(@RequestParam(value="shopId", required = false) Integer shopId, 
            @RequestParam("status") Integer status,
            @RequestParam(value = "mode", required = false, defaultValue = "consumer") String mode) {
        ShopActivityAssignment condition = new ShopActivityAssignment();
        // Same role choice as findPage, so both endpoints return matching rows for the same mode,
        // status and shop.
        if ("sharer".equals(mode)) {
            Long sharerUserId = UcManager.getLongUserId();
            condition.setSharerUserId(sharerUserId);
        } else {
            Long consumerId = ConsumerUcManager.getUserId();
            condition.setConsumerId(consumerId);
        }
        condition.setStatus(status);
        condition.setShopId(shopId);
        return shopActivityAssignmentService.findList(condition);
    }
}
