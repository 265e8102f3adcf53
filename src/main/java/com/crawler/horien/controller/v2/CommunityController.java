/*
 * Builds the community landing payload in one call. It returns the signed-in user's profile and
 * activity counts, the top-level community types and the community banners. The per-user part is
 * filled only when a user id is available.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.community.service.CommunityTypeService;
import com.crawler.horien.community.vo.CommunityInitialVo;
import com.crawler.horien.community.vo.CommunityMineVo;
import com.crawler.horien.model.Banner;
import com.crawler.horien.service.BannerService;
import com.crawler.horien.service.CommunityMessageService;
import com.crawler.horien.service.CommunityService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.CommunityTypeVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2CommunityController")
@RequestMapping("v{version}/community")
@ApiVersion(2.0f)
public class CommunityController {
	@Autowired
	private CommunityService communityService;

	@Autowired
	private CommunityTypeService communityTypeService;

	@Autowired
	private UserService userService;

	@Autowired
	private CommunityMessageService communityMessageService;

	@Autowired
	private BannerService bannerService;

	/**
	 * Assembles the payload in three independent steps: user summary, types, then banners. Only
	 * the first depends on the caller.
	 */
	@RequestMapping("initial")
	public CommunityInitialVo initial() {
		CommunityInitialVo initial = new CommunityInitialVo();

		CommunityMineVo mine = new CommunityMineVo();
		Long userId = UcManager.getLongUserId(true);
		// Anonymous callers get no mine section. For signed-in users, nickname and portrait come
		// from the cached user, and the four counts each come from a separate service call.
		if (userId != null) {
			CacheUser cacheUser = userService.getFromCache(userId);
			mine.setUserId(userId);
			mine.setNickName(cacheUser.getNickName());
			mine.setPortrait(cacheUser.getPortrait());
			mine.setArticleCount(communityService.articleCount(userId));
			mine.setShareCount(communityMessageService.shareCount(userId));
			mine.setLikeCount(communityMessageService.likeCount(userId));
			mine.setViewCount(communityService.viewCount(userId));
			initial.setMine(mine);
		}

		// Parent id 0 selects the top level, the same default the types list endpoint uses.
		List<CommunityTypeVo> types = communityTypeService.findList(0l);
		initial.setTypes(types);

		initial.setBanners(bannerService.findList(Banner.SHOW_TYPE_COMMUNITY));
		return initial;
	}
}
