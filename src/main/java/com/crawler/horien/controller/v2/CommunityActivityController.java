/*
 * Endpoints under v{version}/community/activities for player activities and their works: an
 * activity's detail, a paged list of works, and one work's detail. The caller's id is read with
 * UcManager.getLongUserId, passing true where a visitor may call, and is handed to
 * CommunityActivityService with the request data. For a signed-in caller, the activity detail also
 * carries profile, coin and points figures from the cached user.
 */
package com.crawler.horien.controller.v2;

import com.crawler.beans.Page;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.community.vo.CommunityActivityDetailVo;
import com.crawler.horien.model.CommunityActivity;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.service.CommunityActivityService;
import com.crawler.horien.service.UserService;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;
import com.crawler.waf.annotations.ApiVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 社区玩家活动控制器
 */
@RestController("v2CommunityActivityController")
@RequestMapping(value = "v{version}/community/activities")
@ApiVersion(2.0f)
public class CommunityActivityController {


    @Autowired
    private CommunityActivityService communityActivityService;

    @Autowired
    private UserService userService;

    /**
     * 玩家活动
     */
    @RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
    public CommunityActivityDetailVo get(@PathVariable("id") Integer id) {
        // A visitor yields a null userId, which the service receives as is and which skips the
        // profile block below.
        Long userId = UcManager.getLongUserId(true);
        CommunityActivity activity = communityActivityService.get(id, userId);
        CommunityActivityDetailVo vo = BeanUtils.convert(activity, CommunityActivityDetailVo.class);
        if(userId != null){
            // These fields come from the user cache, not from the activity; points is narrowed to
            // int with intValue().
            CacheUser cacheUser = userService.getFromCache(userId);
            vo.setUserId(userId);
            vo.setPortrait(cacheUser.getPortrait());
            vo.setUserCoin(cacheUser.getCoin());
            vo.setUserPoints(cacheUser.getPoints().intValue());
            vo.setNickName(cacheUser.getNickName());
        }
        return vo;
    }

    /**
     * 作品列表
     * @param activityId
     * @param pageNo
     * @param pageSize
     * @param type 作品范围类型 0-社区,1-我的作品,2-我喜欢
     * @param keyword 搜索词
     * @return
     */
    @RequestMapping(value = "/works", method = RequestMethod.GET)
    public Page<CommunityActivityUser> findPage(Integer activityId,
                                                @RequestParam(value = "page") Integer pageNo,
                                                @RequestParam(value = "size") Integer pageSize,
                                                @RequestParam(value = "type", defaultValue = "0", required = false) Integer type,
                                                String keyword
    ) {

        // Type 0 (community) allows a visitor, types 1 and 2 (my works, liked) need the member. A
        // missing type defaults to 0.
        boolean anonymous = type == 0;
        Long userId = UcManager.getLongUserId(anonymous);
        // page and size have no defaults, so both must be sent; Page receives the size before the
        // page number.
        Page<CommunityActivityUser> page = new Page<>(pageSize, pageNo);
        return communityActivityService.findPage(activityId, userId, page, type, keyword);
    }

    /**
     * 作品详情
     * @param worksId
     * @return
     */
    @RequestMapping(value = "/works/{worksId}", method = RequestMethod.GET)
    public CommunityActivityUser getWorksDetail(@PathVariable("worksId") Long worksId) {

        // Work detail is open to visitors; for them userId is null and is passed to the service as
        // is.
        Long userId = UcManager.getLongUserId(true);
        return communityActivityService.getWorksDetail(worksId, userId);
    }
}
