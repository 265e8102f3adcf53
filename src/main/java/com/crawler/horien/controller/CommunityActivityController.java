/*
 * Exposes community activities: activity detail and rules, enrolment with uploaded works, a paged
 * list of entries, work detail, and voting and vote withdrawal. Each call that reads or changes
 * per-user state passes the current user id from UcManager to the service. enroll runs its checks
 * in order: the activity's upload deadline, the presence of works, no previous enrolment, then
 * name, phone and address. The insert happens only after all of these pass, and each failure is
 * raised by Assert or as a SimpleException.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSONObject;
import com.crawler.beans.Page;
import com.crawler.horien.common.Constant;
import com.crawler.horien.dto.ActivityUserDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CommunityActivity;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.service.CommunityActivityBallotService;
import com.crawler.horien.service.CommunityActivityService;
import com.crawler.horien.service.CommunityActivityUserService;
import com.crawler.horien.vo.BallotResultVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/communityActivity", "v{version}/communityActivity", "v{version}/community/activities"})
@ApiVersion(value = 1.0F)
public class CommunityActivityController {

    @Autowired
    private CommunityActivityService communityActivityService;

    @Autowired
    private CommunityActivityUserService communityActivityUserService;

    @Autowired
    private CommunityActivityBallotService communityActivityBallotService;


    // The \d+ pattern keeps single-segment paths such as /list and /enroll from being taken as an
    // activity id.
    @RequestMapping(value = "/{activityId:\\d+}", method = RequestMethod.GET)
    public CommunityActivity get(@PathVariable("activityId") Integer activityId) {
        return this.communityActivityService.get(activityId, UcManager.getLongUserId());
    }

    @RequestMapping(value = "/rule/{activityId:\\d+}", method = RequestMethod.GET)
    public Map<String, Object> getRule(@PathVariable("activityId") Integer activityId) {
        return this.communityActivityService.getRule(activityId);
    }

    @RequestMapping(value = "/enroll", method = RequestMethod.POST)
    public JSONObject enroll(@RequestBody ActivityUserDto dto) {
        Assert.notNull(dto, Constant.PARAMS_ERROR);
        // Assert.notNull throws IllegalArgumentException with Constant.PARAMS_ERROR when the body
        // or the activity id is missing.
        Assert.notNull(dto.getActivityId(), Constant.PARAMS_ERROR);

        CommunityActivity communityActivity = this.communityActivityService.get(dto.getActivityId(), UcManager.getLongUserId());
        // The upload deadline is enforced only when the activity has a ballot start time. Once
        // uploadEndTime is earlier than now, new entries are refused.
        if (communityActivity.getBallotStartTime() != null) {
            if (communityActivity.getUploadEndTime().getTime() < new Date().getTime()) {
                throw new SimpleException("活动上传作品时间已过期");
            }
        }

        Assert.notNull(dto.getWorks(), "请上传作品");
        // A null or blank description is stored as an empty string.
        dto.setDescription(StringUtils.isNotBlank(dto.getDescription()) ? dto.getDescription() : "");
        // 校验是否已报名
        Boolean checkNotExist = this.communityActivityUserService.checkNotEnroll(dto.getActivityId(), UcManager.getLongUserId());

        // checkNotEnroll returns true when the user has not yet enrolled. Assert.state throws
        // IllegalStateException with the message otherwise, and it does the same for the name and
        // phone checks below.
        Assert.state(checkNotExist, "您已经报名过了哦，请勿重复操作");
        Assert.state(StringUtils.isNotBlank(dto.getName()), "请填写用户姓名");
        Assert.state(StringUtils.isNotBlank(dto.getPhone()), "请填写联系方式");
        Assert.notNull(dto.getAddressId(), "请选择收货地址");



        // The entry is inserted only after every check above has passed.
        this.communityActivityUserService.insert(dto, UcManager.getLongUserId());

        JSONObject result = new JSONObject();
        result.put("message", "报名成功");
        result.put("success", true);

        return result;
    }


    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Page<CommunityActivityUser> findPage(Integer activityId,
                                                @RequestParam("pageNo") Integer pageNo,
                                                @RequestParam("pageSize") Integer pageSize,
                                                Integer type, String keyword) {
        // The Page constructor takes pageSize first and pageNo second. Both request parameters are
        // required, so a missing one fails the request before this line.
        Page<CommunityActivityUser> page = new Page<>(pageSize, pageNo);
        return this.communityActivityService.findPage(activityId, UcManager.getLongUserId(), page, type, keyword);
    }

    @RequestMapping(value = "/detail/{worksId}", method = RequestMethod.GET)
    public CommunityActivityUser getWorksDetail(@PathVariable("worksId") Long worksId) {
        return this.communityActivityService.getWorksDetail(worksId, UcManager.getLongUserId());
    }

    @RequestMapping(value = "/ballot/{worksId}", method = RequestMethod.POST)
    public BallotResultVo ballot(@PathVariable("worksId") Long worksId) {
        // The vote is cast for the current user on the given work, and the service builds the
        // returned result.
        return this.communityActivityBallotService.ballot(worksId, UcManager.getLongUserId());
    }


    @RequestMapping(value = "/ballot/{ids}", method = RequestMethod.DELETE)
    public JSONObject delBallotWorks(@PathVariable("ids") String ids) {
        JSONObject result = new JSONObject();
        // A blank ids value is rejected before the service is asked to remove the caller's votes.
        Assert.state(StringUtils.isNotBlank(ids), "请至少选择一个作品");
        this.communityActivityBallotService.delBallotWorks(ids, UcManager.getLongUserId());
        result.put("success", true);

        return result;
    }


}
