/*
 * Builds community notifications for a post's author when another user shares, replies to or likes
 * the post, and hands each one to the inherited send with the recipient's id. Each method fills a
 * new PushBody with the acting user's portrait as the icon, a fixed title, a type code and a
 * sentence naming the actor. It then attaches a JSON extra holding the article id and title, the
 * actor's nickname and portrait, and the event time formatted as yyyy-MM-dd HH:mm at the moment of
 * the call.
 */
package com.crawler.horien.push;

import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.dto.CommunityReplyDto;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.User;
import com.crawler.push.bean.PushBody;
import com.crawler.push.common.Pusher;
import com.crawler.utils.DateUtils;

import java.util.Date;
import java.util.UUID;

public class CommunityPusher extends Pusher {

    /**
     * Message type codes carried in the PushBody type; share, reply and like set 501, 502 and 503
     * respectively.
     */
    public static final int MSG_TYPE_COMMUNITY = 500;

    public static final int MSG_TYPE_SHARE = 501;

    public static final int MSG_TYPE_REPLY = 502;

    public static final int MSG_TYPE_LIKE = 503;

    public static void share(User user, CommunityArticle article, Long targetUserId){
        PushBody msg = new PushBody();
        msg.setIcon(user.getPortrait());
        msg.setTitle("分享消息");
        msg.setType(MSG_TYPE_SHARE);
        msg.setContent(String.format("%s分享了你的帖子", user.getNickName()));

        JSONObject extra = new JSONObject();
        // Only share messages get a fresh random UUID as an id in the extra; reply and like
        // messages carry none.
        extra.put("id", UUID.randomUUID().toString());
        extra.put("article_id", article.getCommunityArticleId());
        extra.put("article_title", article.getArticleTitle());
        extra.put("nick_name", user.getNickName());
        extra.put("portrait", user.getPortrait());
        extra.put("share_time", DateUtils.formatDateByFormat(new Date(), "yyyy-MM-dd HH:mm"));
        msg.setExtra(extra);
        send(msg, targetUserId);
    }

    public static void reply(User user, CommunityArticle article, Long targetUserId, CommunityReplyDto reply){
        PushBody msg = new PushBody();
        msg.setIcon(user.getPortrait());
        msg.setTitle("回帖消息");
        msg.setType(MSG_TYPE_REPLY);
        msg.setContent(String.format("%s评论了你的帖子", user.getNickName()));

        JSONObject extra = new JSONObject();
        extra.put("article_id", article.getCommunityArticleId());
        extra.put("article_title", article.getArticleTitle());
        // Reply messages also carry the reply's id and text, so the receiver can show the comment
        // itself.
        extra.put("reply_id", reply.getCommunityReplyId());
        extra.put("reply_content", reply.getReplyContent());
        extra.put("nick_name", user.getNickName());
        extra.put("portrait", user.getPortrait());
        extra.put("reply_time", DateUtils.formatDateByFormat(new Date(), "yyyy-MM-dd HH:mm"));
        msg.setExtra(extra);
        send(msg, targetUserId);
    }

    public static void like(User user, CommunityArticle article, Long targetUserId){
        PushBody msg = new PushBody();
        msg.setIcon(user.getPortrait());
        msg.setTitle("点赞消息");
        msg.setType(MSG_TYPE_LIKE);
        msg.setContent(String.format("%s点赞了你的帖子", user.getNickName()));

        JSONObject extra = new JSONObject();
        extra.put("article_id", article.getCommunityArticleId());
        extra.put("article_title", article.getArticleTitle());
        extra.put("nick_name", user.getNickName());
        extra.put("portrait", user.getPortrait());
        extra.put("like_time", DateUtils.formatDateByFormat(new Date(), "yyyy-MM-dd HH:mm"));
        msg.setExtra(extra);
        send(msg, targetUserId);
    }
}
