/*
 * REST endpoints for the community feature: article categories, article listing and posting,
 * replies, likes, shares, a message list and a per-user summary. Listing handlers call
 * PageHelper.startPage right before their single service query so that query is paged, then wrap
 * the result in PageInfo. The post, reply, share and like actions call getCoin with an action
 * code. getCoin grants the rule's fixed coin amount only while today's total stays within the
 * daily cap. The reply, share and like actions also call addMessage, which stores a message for
 * the article's author and pushes a notification unless the actor is that author.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.community.service.CommunityArticleService;
import com.crawler.horien.community.vo.CommunityMineVo;
import com.crawler.horien.dto.CommunityArticleDto;
import com.crawler.horien.dto.CommunityReplyDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityMessage;
import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.model.CommunityRule;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.model.User;
import com.crawler.horien.push.CommunityPusher;
import com.crawler.horien.service.CommunityArticleCoinRecordService;
import com.crawler.horien.service.CommunityMessageService;
import com.crawler.horien.service.CommunityService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.user.service.UserEventService;
import com.crawler.horien.util.MsgSecCheckUtils;
import com.crawler.horien.vo.CommunityArticleVo;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.horien.vo.CommunityTypeVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/commmunity", "/community", "v{version}/community"})
@ApiVersion(1.0f)
public class CommunityController {

    @Autowired
    private CommunityService communityService;

    @Autowired
    private CommunityArticleService communityArticleService;

    @Autowired
    private UserService userService;

    @Autowired
    private CommunityArticleCoinRecordService communityArticleCoinRecordService;

    @Autowired
    private CommunityMessageService communityMessageService;

    @Autowired
    private UserEventService userEventService;

    // ~=================================================================
    // 主页列表接口
    // ~=================================================================


    @RequestMapping(value = "type", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getArticleTypeList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                       @RequestParam(value = "size", defaultValue = "10") Integer size) {
        // PageHelper pages the next query run on this thread, so startPage has to stay directly
        // before findCommunityTypeList. A parent_id of "0" selects the top-level types.
        PageHelper.startPage(page, size);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("parent_id", "0");
        List<CommunityTypeVo> list = communityService.findCommunityTypeList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    //分享接口
    @RequestMapping(value = "article/share/{id}",method = RequestMethod.POST)
    @ResponseBody
    public void getArticleTypeList(@PathVariable("id") String id) {
        CommunityArticle communityArticle = communityService.findById(id);
        if (communityArticle == null) {
            throw new SimpleException("帖子不存在");
        }
        try {
            // Any failure here, including a non-numeric id, is replaced by a generic
            // SimpleException and the cause is dropped.
            communityService.updateShareNum(Long.valueOf(id));
        } catch (Exception e) {
            throw new SimpleException("操作失败");
        }
        getCoin(4);
        addMessage(2, id, null);
    }

    @RequestMapping(value = "type/{id}", method = RequestMethod.GET)
    @ResponseBody
    public CommunityTypeVo getArticleType(@PathVariable("id") String id) {
        // A single type is fetched through the same list query filtered by id. The first match is
        // returned, and an empty result raises "type does not exist".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("community_type_id", id);
        List<CommunityTypeVo> list = communityService.findCommunityTypeList(map);
        if (list == null || list.isEmpty()) {
            throw new SimpleException("类型不存在");
        }
        return list.get(0);
    }

    @RequestMapping(value = "type/child", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getArticleTypeChildrenList(@RequestParam(value = "parent_id", defaultValue = "2") String parent_id, @RequestParam(value = "page", defaultValue = "1") Integer page, @RequestParam(value = "size", defaultValue = "10") Integer size) {
        PageHelper.startPage(page, size);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("parent_id", parent_id);
        List<CommunityTypeVo> list = communityService.findCommunityTypeList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    @Deprecated
    @RequestMapping(value = "article", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getArticleList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                   @RequestParam(value = "size", defaultValue = "10") Integer size,
                                   @RequestParam(value = "article_type_id", defaultValue = "") String article_type_id,
                                   @RequestParam(value = "sort", defaultValue = "") String sort) {
        // As in the other listings, startPage must come before the one query it is meant to page.
        PageHelper.startPage(page, size);

        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId(true);
        map.put("userId", userId);
        map.put("articleTypeId", article_type_id);
        map.put("sort", sort);
        List<CommunityArticleVo> list = communityService.findArticleList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    @Deprecated
    @RequestMapping(value = "article/{id}", method = RequestMethod.GET)
    @ResponseBody
    public CommunityArticleVo getArticle(@PathVariable("id") String id) {
        Long userId = UcManager.getLongUserId(true);
        return communityService.getArticle(Long.parseLong(id), userId);
    }

    @RequestMapping(value = "article",method = RequestMethod.PUT)
    @ResponseBody
    public SimpleVo updateArticle(@RequestBody CommunityArticleDto articleDto) {
        // Spring's Assert.notNull throws IllegalArgumentException with the given message when the
        // id is absent.
        Assert.notNull(articleDto.getCommunityArticleId(), "帖子不存在");
        communityService.updateArticle(articleDto);
        return SimpleVo.from(true);
    }



    @RequestMapping(value = "article",method = RequestMethod.POST)
    @ResponseBody
    public CommunityArticle putArticle(@RequestBody CommunityArticleDto articleDto) {
        Long userId = UcManager.getLongUserId();
        // These asserts reject only null, so an empty title or content still passes them.
        Assert.notNull(articleDto.getArticleTitle(), "标题不能为空");
        Assert.notNull(articleDto.getArticleContent(), "内容不能为空");


        // Content must pass MsgSecCheckUtils.check before the user is loaded or anything is saved.
        if(!MsgSecCheckUtils.check(articleDto.getArticleContent())){
            throw new SimpleException("内容含有敏感词");
        }

        User user = userService.get(userId);
        articleDto.setArticleUserId(userId + "");
        // A null or empty portrait is replaced by Constant.OFFICIAL_AVATAR so stored articles
        // always carry an avatar.
        if (user.getPortrait() == null || "".equals(user.getPortrait())) {
            articleDto.setArticleUserPortrait(Constant.OFFICIAL_AVATAR);
        } else {
            articleDto.setArticleUserPortrait(user.getPortrait());
        }
        CommunityArticle article = communityService.savaArticle(articleDto);
        // Coins are granted only after the save succeeds. The returned article carries the amount
        // granted, which is 0 once the daily cap is reached.
        Integer coin = getCoin(1);
        article.setCoin(coin);
        return article;
    }

    @RequestMapping(value = "reply", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getArticleReplyList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                        @RequestParam(value = "size", defaultValue = "10") Integer size,
                                        @RequestParam(value = "article_id", defaultValue = "") String article_id) {
        // The paged reply list is enriched with live like data. The handler collects the reply
        // ids, asks the event service for like counts per reply and for which of them the current
        // user liked, then sets likeNum and like on each item.
        PageHelper.startPage(page, size);
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        map.put("articleId", article_id);
        List<CommunityReplyVo> list = communityService.findArticleReplyList(map);
        // With an empty page the enrichment is skipped, so the event services are never called
        // with an empty id list.
        if (list.size() > 0) {
            List<Long> ids = new ArrayList<Long>();
            for (CommunityReplyVo item : list) {
                ids.add(item.getCommunityReplyId());
            }

            Map<Long, Integer> statsMap = userEventService.statsMap("like", "reply", ids);
            List<Long> myLikeIds = userEventService.findTargetIdsIn("like", "reply", ids, userId);
            for (CommunityReplyVo item : list) {
                Long replyId = item.getCommunityReplyId();
                // Replies missing from statsMap keep the likeNum the query loaded. For example,
                // with ids [5, 7], statsMap {5: 3} and myLikeIds [7], reply 5 gets likeNum 3 and
                // reply 7 gets like set to true.
                if (statsMap.containsKey(replyId)) {
                    item.setLikeNum(statsMap.get(replyId));
                }
                if (myLikeIds != null && myLikeIds.contains(replyId)) {
                    item.setLike(true);
                }
            }
        }

        return new PageInfo(list);
    }

    @RequestMapping(value = "reply",method = RequestMethod.POST)
    @ResponseBody
    public CommunityReplyDto putArticleReply(@RequestBody CommunityReplyDto replyDto) {
        // The replying user must exist, because their nickname and portrait are copied onto the
        // reply.
        Long userId = UcManager.getLongUserId();
        User user = userService.get(userId);
        Assert.notNull(user, "用户不存在");

        Assert.notNull(replyDto.getReplyContent(), "内容不能为空");

        if(!MsgSecCheckUtils.check(replyDto.getReplyContent())){
            throw new SimpleException("评论含有敏感词");
        }

        // The replier's id is stored in articleUserId on the reply.
        replyDto.setArticleUserId(userId + "");
        replyDto.setUserNickName(user.getNickName());
        replyDto.setUserPortrait(user.getPortrait());
        // The reply is saved first and the returned dto replaces the input. Coins are granted
        // next, then the message uses the saved dto's articleId, and the coin amount is attached
        // to the response.
        replyDto = communityService.savaArticleReply(replyDto);
        Integer coin = getCoin(2);
        addMessage(1, replyDto.getArticleId(), replyDto);
        replyDto.setCoin(coin);

        return replyDto;
    }

    @RequestMapping(value = "article/like", method = RequestMethod.GET)
    @ResponseBody
    public PageInfo getArticleLikeList(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                       @RequestParam(value = "size", defaultValue = "10") Integer size,
                                       @RequestParam(value = "sort", defaultValue = "") String sort) {
        PageHelper.startPage(page, size);
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        map.put("sort", sort);
        List<CommunityArticleVo> list = communityService.findArticleLikeList(map);
        return new PageInfo(list);
    }

    @RequestMapping(value = "article/like/{id}",method = RequestMethod.POST)
    public void articleLike(@PathVariable("id") Long id) {
        Long userId = UcManager.getLongUserId();
        // A null or zero id is rejected before any lookup.
        if (id == null || id == 0l) {
            throw new SimpleException("帖子不存在");
        }
        try {
            // An existing like by this user on this article stops the request before getCoin and
            // addMessage, so a repeat like earns no second reward.
            UserEvent userEvent = userEventService.find(userId, "like", "article", id);
            if(userEvent != null){
                throw new SimpleException("请勿重复操作");
            }
            userEvent = new UserEvent();
            userEvent.setUserId(userId);
            userEvent.setType("like");
            userEvent.setTargetType("article");
            userEvent.setTargetId(id);
            userEventService.save(userEvent);
        } catch (Exception e) {
            throw new SimpleException("操作失败");
        }
        getCoin(3);
        addMessage(3, id + "", null);
    }


    @RequestMapping(value = "article/like/{id}",method = RequestMethod.DELETE)
    public void articleCancleLike(@PathVariable("id") Long id) {
        Long userId = UcManager.getLongUserId();

        // Cancelling needs a non-zero id too. If no like exists, the method returns without error.
        if (id == null || id == 0l) {
            throw new SimpleException("帖子不存在");
        }
        try {
            UserEvent userEvent = userEventService.find(userId, "like", "article", id);
            if(userEvent == null){
                return;
            }
            userEventService.delete(userEvent);
        } catch (Exception e) {
            throw new SimpleException("操作失败");
        }
    }


    // The coin amount does not depend on the action code. Each grant is the rule's coin value, and
    // type is only stored with the record. A grant is made only when today's total plus that value
    // stays at or under the rule's totalCoin. With a cap of 50 and a coin of 10, a user at 40
    // today gets 10 (40 + 10 = 50), and a user at 45 gets 0 with nothing recorded.
    private int getCoin(Integer type) {

        //社区行为奖励金币，每日有上限
        Long userId = UcManager.getLongUserId();

        CommunityRule communityRule = communityService.getRule();
        int totalCoin = communityRule.getTotalCoin();
        int coin = communityRule.getCoin();

        Integer totalCoinToday = communityArticleCoinRecordService.getTotalCoinToday(userId);

        // A user with no records today has a null total, which counts as 0.
        int sum = totalCoinToday == null ? 0 : totalCoinToday;
        if (totalCoin >= sum + coin) {
            // The coin record is saved before the user's balance is updated through the cached
            // user.
            communityArticleCoinRecordService.save(userId, coin, type);
            CacheUser user = userService.getFromCache(userId);
            userService.updateCoin(user, coin);
            return coin;
        } else {
            return 0;
        }
    }

    // ~=================================================================
    // 消息接口
    // ~=================================================================
    @RequestMapping(value = "/getmessagelist",method = RequestMethod.GET)
    public Map<String, Object> getMessageList() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The current user's messages are returned in a map under the key "list".
        List<CommunityMessage> list = communityMessageService.getList(UcManager.getLongUserId());
        map.put("list", list);
        return map;
    }


    // A null articleId, a missing article or an article without an author ends the method before
    // anything is stored. Type 1 expects obj to be the saved CommunityReplyDto, while types 2 and
    // 3 ignore obj.
    private void addMessage(Integer type, String articleId, Object obj) {
        if (articleId == null) {
            return;
        }
        CommunityMessage communityMessage = new CommunityMessage();
        CommunityArticle communityArticle = communityService.findById(articleId);
        if (communityArticle == null || communityArticle.getArticleUserId() == null) {
            return;
        }
        Long userId = UcManager.getLongUserId();
        communityMessage.setUserId(communityArticle.getArticleUserId());
        // The acting user is loaded to put their nickname into the message text.
        User user = userService.get(userId);


        // 1: 回复, 2: 分享, 3: 点赞
        if (type.intValue() == 1) {
            communityMessage.setTitle("回复消息");
            communityMessage.setContent(user.getNickName() + "评论了你的帖子");
        } else if (type.intValue() == 2) {
            communityMessage.setTitle("分享消息");
            communityMessage.setContent(user.getNickName() + "分享了你的帖子");
        } else if (type.intValue() == 3) {
            communityMessage.setTitle("点赞消息");
            communityMessage.setContent(user.getNickName() + "点赞了你的帖子");
        }

        // A type outside 1 to 3 still saves a message, but without a title or content and without
        // a push.
        communityMessage.setType(type);
        communityMessage.setArticleId(communityArticle.getCommunityArticleId());
        // The message is stored before the self-check below, so authors also get a message for
        // acting on their own articles.
        communityMessageService.addMessage(communityMessage);

        //推送通知帖子作者
        Long targetUserId = communityMessage.getUserId();
        if(targetUserId == null || targetUserId == 0l){
            return;
        }

        // No push is sent when the actor is the article's author.
        if(targetUserId.equals(userId)){
            return;
        }

        if (type.intValue() == 1) {
            // This cast relies on callers passing a CommunityReplyDto with type 1, which
            // putArticleReply does.
            CommunityReplyDto replyDto = (CommunityReplyDto)obj;
            CommunityPusher.reply(user, communityArticle, targetUserId, replyDto);
        }else if(type.intValue() == 2){
            CommunityPusher.share(user, communityArticle, targetUserId);
        }else if(type.intValue() == 3){
            CommunityPusher.like(user, communityArticle, targetUserId);
        }
    }

    // ~=================================================================
    // 用户主页
    // ~=================================================================
    @RequestMapping(value = "home",method = RequestMethod.GET)
    public CommunityMineVo home() {
        // Combines the cached profile of the current user with article, share, like and view
        // counts from the community and message services.
        CommunityMineVo home = new CommunityMineVo();
        Long userId = UcManager.getLongUserId();
        CacheUser cacheUser = userService.getFromCache(userId);
        home.setUserId(userId);
        home.setNickName(cacheUser.getNickName());
        home.setPortrait(cacheUser.getPortrait());
        home.setArticleCount(communityService.articleCount(userId));
        home.setShareCount(communityMessageService.shareCount(userId));
        home.setLikeCount(communityMessageService.likeCount(userId));
        home.setViewCount(communityService.viewCount(userId));
        return home;
    }

    @RequestMapping(value = "replytome",method = RequestMethod.GET)
    public ItemsVo replyToMe() {
        Long userId = UcManager.getLongUserId();
        // The service's reply list for this user is wrapped in ItemsVo unchanged.
        List<CommunityReply> list = communityService.findReply(userId);
        return new ItemsVo(list);
    }

    @RequestMapping(value = "sharetome",method = RequestMethod.GET)
    public Map<String, Object> shareToMe() {
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        // The message service yields the shared articles. Their ids are joined into a string such
        // as "3,8,12" and used to load the full article list.
        List<CommunityArticle> list = communityMessageService.findShare(userId);
        // The early return is needed because the substring below drops the trailing comma with
        // length minus 1. On an empty builder that would be substring(0, -1), which throws.
        if (list.isEmpty()) {
            map.put("list", list);
            return map;
        }
        StringBuilder sb = new StringBuilder("");
        for (CommunityArticle ca : list) {
            sb.append(ca.getCommunityArticleId()).append(",");
        }
        // The list is replaced with the articles loaded for that id string.
        list = communityService.findShareArticleListByUserId(userId, sb.substring(0, sb.length() - 1));
        map.put("list", list);
        return map;
    }


}
