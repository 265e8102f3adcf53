/*
 * Holds one community article for output: its text, type, author, counters, creation time and
 * member flags. Several getters fill in defaults. A null author id reads as 0, and for author 0 a
 * missing name or portrait falls back to Constant.OFFICIAL_NAME or Constant.OFFICIAL_AVATAR; for
 * anyone else it falls back to an empty string. The photo JSON text is parsed again on each read,
 * and every photo_url in it is rewritten. Three of the flag accessors use camelCase names while
 * their fields are snake_case, so bean-based JSON property names follow the accessor names.
 */
package com.crawler.horien.vo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.Constant;

import java.util.Date;

@Deprecated
public class CommunityArticleVo {
    private Long community_article_id;
    private String article_title;
    private String article_content;
    private String type_name;
    private Integer is_like;
    private Long article_user_id;
    private String article_user_name;
    private String portrait;
    private String photo_json;
    private Long visit_num;
    private Long share_num;
    private Long like_num;
    private Long reply_num;
    private Date create_time;
    private Integer is_super_member;//是否超级会员 0->成员 1->超级会员
    private Integer is_ban_speaking;//是否禁言 0->未禁言 1->禁言
    private Integer is_block;//是否被拉黑 0->未拉黑 1->拉黑
    private Integer is_sticky;//是否置顶 0->未置顶 1->置顶

    public Long getCommunity_article_id() {
        return community_article_id;
    }

    public void setCommunity_article_id(Long community_article_id) {
        this.community_article_id = community_article_id;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_content() {
        return article_content;
    }

    public void setArticle_content(String article_content) {
        this.article_content = article_content;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public Integer getIs_like() {
        return is_like;
    }

    public void setIs_like(Integer is_like) {
        this.is_like = is_like;
    }

    public Long getArticle_user_id() {
        // A null id reads as 0 (0l is a long literal). The name and portrait getters depend on
        // this to detect author 0 without their own null check.
        return article_user_id==null?0l:article_user_id;
    }

    public void setArticle_user_id(Long article_user_id) {
        this.article_user_id = article_user_id;
    }

    public String getArticle_user_name() {
        // Example: name null and id null gives id 0, so Constant.OFFICIAL_NAME is returned. Name
        // null and id 42 gives an empty string. A stored name, even an empty one, is returned
        // unchanged.
        return article_user_name==null?(this.getArticle_user_id()==0?Constant.OFFICIAL_NAME:""):article_user_name;
    }

    public void setArticle_user_name(String article_user_name) {
        this.article_user_name = article_user_name;
    }

    public String getPortrait() {
        // This uses the same fallback as the name: a null portrait becomes
        // Constant.OFFICIAL_AVATAR for author 0 and an empty string for any other author.
        return portrait==null?(this.getArticle_user_id()==0?Constant.OFFICIAL_AVATAR:""):portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public JSONArray getPhoto_json() {
        // The array is built fresh from the stored text on every call, so edits to the returned
        // array never change photo_json. If parsing yields null, the method returns null.
        JSONArray jsonArray = JSONArray.parseArray(this.photo_json);
        if(jsonArray!=null){
            for(int i=0;i<jsonArray.size();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String photo_url = jsonObject.getString("photo_url");
                // Entries without a photo_url key are left as they are.
                if(photo_url!=null){
                    // Splitting on a literal question mark keeps the text before the first one,
                    // and a URL with no question mark is kept whole. For example, "p/1.jpg?v=2"
                    // and "p/1.jpg" both become "p/1.jpg" before the fixed suffix is appended.
                    String new_photo_url = photo_url.split("\\?")[0];
                    new_photo_url+="?imageView2/2/w/1000/h/0/q/80";
                    jsonObject.put("photo_url",new_photo_url);
                }
            }
        }
        return jsonArray;
    }

    public void setPhoto_json(String photo_json) {
        this.photo_json = photo_json;
    }

    public Long getVisit_num() {
        return visit_num;
    }

    public void setVisit_num(Long visit_num) {
        this.visit_num = visit_num;
    }

    public Long getShare_num() {
        return share_num;
    }

    public void setShare_num(Long share_num) {
        this.share_num = share_num;
    }

    public Long getLike_num() {
        return like_num;
    }

    public void setLike_num(Long like_num) {
        this.like_num = like_num;
    }

    public Long getReply_num() {
        return reply_num;
    }

    public void setReply_num(Long reply_num) {
        this.reply_num = reply_num;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public String getShareUrl(){
        // Fills community_article_id into the Constant.ARTICLE_SHARE_URL template. No field backs
        // this getter, so bean-based serializers see it as a derived shareUrl property.
        return String.format(Constant.ARTICLE_SHARE_URL,community_article_id);
    }

    public Integer getIsSuperMember() {
        return is_super_member;
    }

    public void setIsSuperMember(Integer is_super_member) {
        this.is_super_member = is_super_member;
    }

    public Integer getIsBanSpeaking() {
        return is_ban_speaking;
    }

    public void setIsBanSpeaking(Integer is_ban_speaking) {
        this.is_ban_speaking = is_ban_speaking;
    }

    public Integer getIsBlock() {
        return is_block;
    }

    public void setIsBlock(Integer is_block) {
        this.is_block = is_block;
    }

    public Integer getIs_sticky() {
        return is_sticky;
    }

    public void setIs_sticky(Integer is_sticky) {
        this.is_sticky = is_sticky;
    }
}
