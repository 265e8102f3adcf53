/*
 * REST endpoints that list and remove the signed-in user's own community content: articles they
 * posted, replies they wrote, likes they gave, likes others gave them, and shares. Each handler
 * takes the user id from UcManager and builds a Page from the page and size parameters, which
 * default to 1 and 10. It then hands off to the article, reply or user-event service. The delete
 * endpoints take a comma-separated id list, and the like-related ones work directly on UserEvent
 * records with type "like" and an article or reply target.
 */
package com.crawler.horien.controller;

import com.crawler.horien.community.service.CommunityArticleService;
import com.crawler.horien.community.service.CommunityReplyService;
import com.crawler.horien.community.vo.CommunityArticleVo;
import com.crawler.horien.community.vo.LikeVo;
import com.crawler.horien.community.vo.MyReplyVo;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.user.model.UserEvent;
import com.crawler.horien.user.service.UserEventService;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/commmunity/articles", "/community/articles", "v{version}/community/articles"})
@ApiVersion(1.0f)
public class CommunityArticleController {

    @Autowired
    private CommunityArticleService communityArticleService;

    @Autowired
    private CommunityReplyService communityReplyService;
    @Autowired
    private UserEventService userEventService;
    
    
    // Pages the user's own articles as entities, then copies them into a separate view-object page
    // with the same size and number.
    @RequestMapping(value="/my",
            method=RequestMethod.GET)
    public Page<CommunityArticleVo> myArticles(
            @RequestParam(value="page", defaultValue="1") Integer pageNo,
            @RequestParam(value="size", defaultValue="10") Integer pageSize){
        Page<CommunityArticle> page = new Page<CommunityArticle>(pageSize, pageNo);
        Long userId = UcManager.getLongUserId();
        page = communityArticleService.findMyArticlePage(page, userId);
        // Only the converted items and the total count are carried over from the service's page
        // into this new one.
        Page<CommunityArticleVo> voPage = new Page<CommunityArticleVo>(pageSize, pageNo);
        voPage.setItems(BeanUtils.convert(page.getItems(), CommunityArticleVo.class));
        voPage.setTotalCount(page.getTotalCount());
        return voPage;
    }
    
    // The service fills and returns this page itself, so no conversion step is needed here.
    @RequestMapping(value="/my/reply", 
            method=RequestMethod.GET)
    public Page<MyReplyVo> myReplyArticle(
            @RequestParam(value="page", defaultValue="1") Integer pageNo,
            @RequestParam(value="size", defaultValue="10") Integer pageSize){
        Page<MyReplyVo> page = new Page<MyReplyVo>(pageSize, pageNo);
        Long userId = UcManager.getLongUserId();
        return communityArticleService.findMyReplyPage(page, userId);
    }
    
    @RequestMapping(method=RequestMethod.DELETE)
    public void batchDelete(
            @RequestParam(value="ids")String idsString){
        List<Long> ids = new ArrayList<Long>();
        // Every token is parsed before the service is called, so a blank or non-numeric token such
        // as the middle one in "3,,4" throws NumberFormatException and nothing is deleted.
        String[] arr = idsString.split(",");
        for(String str:arr){
            ids.add(Long.parseLong(str));
        }
        communityArticleService.batchDelete(ids);
    }

    // Here the ids are article ids that the current user liked. Each is looked up as a "like"
    // event on an "article" target scoped to this user. Missing ones are skipped and found ones
    // are deleted.
    @RequestMapping(value="/like",
            method=RequestMethod.DELETE)
    public void batchDeleteLike(
            @RequestParam(value="ids")String idsString){
        List<Integer> ids = StringUtils.split2Ingeter(idsString, ",");
        Long userId = UcManager.getLongUserId();
        for(Integer targetId:ids){
            UserEvent userEvent = userEventService.find(userId, "like", "article", targetId.longValue());
            if(userEvent == null){
                continue;
            }
            userEventService.delete(userEvent);
        }
    }
    
    // Here the ids are UserEvent ids, not target ids. An event is acted on only when it is a like
    // and its article or reply belongs to the current user. Instead of being deleted, the event
    // gets targetUserDel set and saved, so the like record itself is kept.
    @RequestMapping(value="/likeme",
            method=RequestMethod.DELETE)
    public void batchDeleteLikeme(
            @RequestParam(value="ids")String idsString){
        List<Integer> ids = StringUtils.split2Ingeter(idsString, ",");
        Long userId = UcManager.getLongUserId();
        for(Integer targetId:ids){
            UserEvent userEvent = userEventService.get(targetId.longValue());
            if(userEvent == null 
                    || !"like".equals(userEvent.getType())){
                continue;
            }
            if("article".equals(userEvent.getTargetType())){
                CommunityArticle communityArticle = communityArticleService.get(userEvent.getTargetId());
                if(communityArticle == null || !communityArticle.getArticleUserId().equals(userId)){
                    continue;
                }
            }else if("reply".equals(userEvent.getTargetType())){
                CommunityReply reply = communityReplyService.get(userEvent.getTargetId());
                if(reply == null || !reply.getUserId().equals(userId)){
                    continue;
                }
            }else{
                continue;
            }
            // The flag is set on the loaded object first because updateTargetUserDel receives the
            // whole event.
            userEvent.setTargetUserDel(true);
            userEventService.updateTargetUserDel(userEvent);
        }
    }
    
    @RequestMapping(value="/reply",
            method=RequestMethod.DELETE)
    public void batchDeleteReply(
            @RequestParam(value="ids")String idsString){
        // Reply ids are parsed with StringUtils.split2Ingeter and passed to the service as they
        // are.
        List<Integer> ids = StringUtils.split2Ingeter(idsString, ",");
        communityArticleService.batchDeleteReply(ids);
    }
    
    @RequestMapping(value="/share",
            method=RequestMethod.DELETE)
    public void batchDeleteShare(
            @RequestParam(value="ids")String idsString){
        // Share ids are passed on the same way as reply ids.
        List<Integer> ids = StringUtils.split2Ingeter(idsString, ",");
        communityArticleService.batchDeleteShare(ids);
    }
    
    
    // Pages the likes the current user has received; the service fills the page.
    @RequestMapping(value="/liketome",
            method=RequestMethod.GET)
    public Page<LikeVo> likeMe(
            @RequestParam(value="page", defaultValue="1") Integer pageNo,
            @RequestParam(value="size", defaultValue="10") Integer pageSize){
        Page<LikeVo> page = new Page<LikeVo>(pageSize, pageNo);
        return communityArticleService.findToLikePage(page, UcManager.getLongUserId());
    }
    
    
    
}
