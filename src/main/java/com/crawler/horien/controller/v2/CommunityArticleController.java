/*
 * Serves the version 2.0 community article endpoints: article lists and details, like lists, the
 * current user's "liked me", "shared me" and "replied to me" pages, and batch hiding of share and
 * reply entries. Each paged endpoint builds a Page from the page and size parameters. It sets a
 * caller-supplied orderBy only when isSafeOrderBy accepts it, then hands the page to a service.
 * The detail endpoint also loads up to ten liking users and counts visits, limited through a Redis
 * lock. The two DELETE endpoints flag entries only on articles written by the current user.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.Constant;
import com.crawler.horien.community.service.CommunityArticleService;
import com.crawler.horien.community.service.CommunityLikeService;
import com.crawler.horien.community.service.CommunityReplyService;
import com.crawler.horien.community.vo.CommunityArticleVo;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.user.service.UserEventService;
import com.crawler.horien.vo.CommunityLikeVo;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.horien.vo.UserEventVo;
import com.crawler.mybatis.Page;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2CommunityArticleController")
@RequestMapping("v{version}/community/articles")
@ApiVersion(2.0f)
public class CommunityArticleController {
	@Autowired
	private CommunityArticleService communityArticleService;

	@Autowired
	private CommunityLikeService communityLikeService;

	@Autowired
	private CommunityReplyService communityReplyService;

	@Autowired
	private UserEventService userEventService;

	/**
	 * Ordering precedence: an orderBy that passes isSafeOrderBy wins. Otherwise sortType "hot"
	 * sorts by visit count and "new" by creation time, with sticky articles first in both cases.
	 * An orderBy that fails the pattern falls through to sortType, and any other sortType leaves
	 * the page order unset.
	 */
	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public Page<CommunityArticleVo> getArticleList(@RequestParam(value = "page", defaultValue = "1", required = false) Integer pageNo,
			@RequestParam(value = "size", defaultValue = "10", required = false) Integer pageSize,
			@RequestParam(value = "typeId", required = false) Integer typeId,
			@RequestParam(value = "orderBy", required = false) String orderBy,
			@RequestParam(value = "sortType", required = false) String sortType) {
		Page<CommunityArticleVo> page = new Page<>(pageSize, pageNo);
		if (!StringUtils.isNullOrEmpty(orderBy) && isSafeOrderBy(orderBy)) {
			page.setOrderBy(orderBy);
		} else if (!StringUtils.isNullOrEmpty(sortType)) {
			if ("hot".equals(sortType)) {
				page.setOrderBy("a.is_sticky DESC,a.visit_num DESC");
			} else if ("new".equals(sortType)) {
				page.setOrderBy("a.is_sticky DESC,a.create_time DESC");
			}
		}
		Long userId = UcManager.getLongUserId(true);
		page = communityArticleService.findList(page, userId, typeId, null);

		// 为APP过滤文章数据
		for (CommunityArticleVo articleVo : page.getItems()) {
			if (articleVo.getArticleContent().length() > 80) {
				articleVo.setArticleContent(articleVo.getArticleContent().substring(0, 78) + "...");
			}
		}

		return page;
	}

	/**
	 * The \d+ pattern matches only numeric segments, so "likes", "likeme", "shareme" and "replyme"
	 * reach their own handlers instead of this one.
	 */
	@RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
	@ResponseBody
	public CommunityArticleVo getArticle(@PathVariable("id") Long id) {
		Long userId = UcManager.getLongUserId(true);
		CommunityArticleVo vo = communityArticleService.find(id, userId);
		// When the service finds no article, the method returns null without loading likes or
		// counting a visit.
		if (vo != null) {
			// 放置点赞的用户
			vo.setLikeUsers(communityLikeService.findList(null, id, 10));

			// 增加访问量,5分钟内一个用户只能算一次访问量
			String lockKey = Constant.APP_ID + ":locked:article:view:" + id + "@" + userId;
			// The visit counter is bumped only when the lock is taken. The key is never released
			// here, so its 300-second expiry sets the window.
			if (RedisManager.tryLock(lockKey, 5 * 60)) {
				communityArticleService.incrVisitNum(id);
			}

		}

		return vo;
	}

	/**
	 * userId and articleId are optional filters passed unchanged to the service, alongside the
	 * paging and ordering.
	 */
	@RequestMapping(value = "likes", method = RequestMethod.GET)
	@ResponseBody
	public Page<CommunityLikeVo> findLikePage(@RequestParam(value = "page", defaultValue = "1", required = false) Integer pageNo,
			@RequestParam(value = "size", defaultValue = "10", required = false) Integer pageSize, @RequestParam(value = "orderBy", required = false) String orderBy,
			@RequestParam(value = "userId", required = false) Long userId, @RequestParam(value = "articleId", required = false) Long articleId) {

		Page<CommunityLikeVo> page = new Page<>(pageSize, pageNo);
		if (!StringUtils.isNullOrEmpty(orderBy) && isSafeOrderBy(orderBy)) {
			page.setOrderBy(orderBy);
		}
		return communityLikeService.findPage(page, userId, articleId);
	}

	@RequestMapping(value = "likeme", method = RequestMethod.GET)
	@ResponseBody
	public Page<UserEventVo> findLikeMePage(@RequestParam(value = "page", defaultValue = "1", required = false) Integer pageNo, @RequestParam(value = "size", defaultValue = "10", required = false) Integer pageSize,
			@RequestParam(value = "orderBy", required = false) String orderBy) {
		Page<UserEventVo> page = new Page<UserEventVo>(pageSize, pageNo);
		if (!StringUtils.isNullOrEmpty(orderBy) && isSafeOrderBy(orderBy)) {
			page.setOrderBy(orderBy);
		}
		// The user id comes from UcManager.getLongUserId() without the true flag that
		// getArticleList and getArticle pass.
		return userEventService.findLikeMePage(page, UcManager.getLongUserId());
	}

	@RequestMapping(value = "shareme", method = RequestMethod.GET)
	@ResponseBody
	public Page<UserEventVo> findShareMePage(@RequestParam(value = "page", defaultValue = "1", required = false) Integer pageNo, @RequestParam(value = "size", defaultValue = "10", required = false) Integer pageSize,
			@RequestParam(value = "orderBy", required = false) String orderBy) {
		Page<UserEventVo> page = new Page<UserEventVo>(pageSize, pageNo);
		if (!StringUtils.isNullOrEmpty(orderBy) && isSafeOrderBy(orderBy)) {
			page.setOrderBy(orderBy);
		}
		return userEventService.findShareMePage(page, UcManager.getLongUserId());
	}

	/**
	 * Takes a comma-separated id list, e.g. "3,7,12". Ids that don't qualify are skipped silently,
	 * so the call gives no per-id result.
	 */
	@RequestMapping(value = "/shareme", method = RequestMethod.DELETE)
	public void batchDeleteShareMe(@RequestParam("ids") String idsString) {
		List<Integer> ids = StringUtils.split2Ingeter(idsString, ",");
		Long userId = UcManager.getLongUserId();
		for (Integer targetId : ids) {
			UserEvent userEvent = userEventService.get(targetId.longValue());
			if (userEvent == null) {
				continue;
			}
			// An event is flagged only if it is a "share" of an "article" and that article exists
			// and was written by the current user.
			if (!"share".equals(userEvent.getType())) {
				continue;
			}
			if (!"article".equals(userEvent.getTargetType())) {
				continue;
			}
			CommunityArticle communityArticle = communityArticleService.get(userEvent.getTargetId());
			if (communityArticle == null) {
				continue;
			}
			if (!communityArticle.getArticleUserId().equals(userId)) {
				continue;
			}
			// The event is marked as deleted for its target user and saved through
			// updateTargetUserDel, not removed.
			userEvent.setTargetUserDel(true);
			userEventService.updateTargetUserDel(userEvent);
		}
	}

	@RequestMapping(value = "replyme", method = RequestMethod.GET)
	@ResponseBody
	public Page<CommunityReplyVo> findReplyMePage(@RequestParam(value = "page", defaultValue = "1", required = false) Integer pageNo,
			@RequestParam(value = "size", defaultValue = "10", required = false) Integer pageSize, @RequestParam(value = "orderBy", required = false) String orderBy) {

		Page<CommunityReplyVo> page = new Page<>(pageSize, pageNo);
		if (!StringUtils.isNullOrEmpty(orderBy) && isSafeOrderBy(orderBy)) {
			page.setOrderBy(orderBy);
		}
		return communityReplyService.findReplyMePage(page, UcManager.getLongUserId());
	}

	/**
	 * A reply is flagged only when its article exists and was written by the current user. Any
	 * reply id that fails this check is skipped.
	 */
	@RequestMapping(value = "/replyme", method = RequestMethod.DELETE)
	public void batchDeleteReplyMe(@RequestParam("ids") String idsString) {
		List<Integer> ids = StringUtils.split2Ingeter(idsString, ",");
		Long userId = UcManager.getLongUserId();
		for (Integer targetId : ids) {
			CommunityReply reply = communityReplyService.get(targetId.longValue());
			if (reply == null) {
				continue;
			}
			CommunityArticle article = communityArticleService.get(reply.getArticleId());
			if (article == null || !userId.equals(article.getArticleUserId())) {
				continue;
			}
			reply.setTargetUserDel(true);
			communityReplyService.updateTargetUserDel(reply);
		}
	}

	/**
	 * Accepts one or more comma-separated column names, each made of letters, digits, underscores
	 * or dots and not starting with a digit, with an optional ASC or DESC in any case. For example
	 * "a.create_time desc, id" passes, while "id; x" or "(id)" fail.
	 */
	static boolean isSafeOrderBy(String orderBy) {
		return orderBy.matches("(?i)\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(ASC|DESC))?)*\\s*");
	}
}
