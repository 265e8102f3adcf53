/*
 * Base for module items that trigger an event, pairing an event type string with one target id and
 * a link. Ids can arrive either as the generic targetId or as a type-specific field such as
 * articleId or goodsId; getTargetId falls back to the field matching eventType, while each
 * type-specific getter exposes targetId only when eventType matches. Those getters, getPath and
 * getTargetName are @JsonIgnore, and NON_NULL drops null properties, so JSON output carries
 * eventType, targetId and link, plus whatever a subclass adds.
 */
package com.crawler.horien.module.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 带有事件对象的模板对象基类
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseModuleEventEntity extends ModuleBase {
    /**
     * Recognized eventType values; link and path use the link field instead of an id, and nonevent
     * is what getEventType reports when no type is set.
     */
    public static final String TYPE_NONEVENT = "nonevent";
    public static final String TYPE_MICRO_PAGE = "micropage";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_PATH = "path";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_POST = "post";
    public static final String TYPE_COMMUNITY_ACTIVITY = "community_activity";
    public static final String TYPE_GOODS_CATEGORY = "goods_category";
    public static final String TYPE_GOODS_FIRST_CATEGORY = "goods_first_category";
    public static final String TYPE_GOODS_GROUP = "goods_group";
    public static final String TYPE_GOODS = "goods";
    public static final String TYPE_MINI_PROGRAM = "mini_program";

    /**
     * Raw type as set, possibly null or empty; the getters below compare this field directly, not
     * the defaulted getEventType value.
     */
    private String eventType;
    /**
     * Generic target id; while it is null, getTargetId substitutes the type-specific field below.
     */
    private Long targetId;
    private String link;

    /**
     * Type-specific ids filled only by their setters and read only by getTargetId's fallback;
     * their own getters return targetId instead.
     */
    private Long microPageId;
    private Long articleId;
    private Long postId;
    private Long communityActivityId;
    private Long goodsGroupId;
    private Long goodsCategoryId;
    private Long goodsId;
    private Long miniProgramId;
    /**
     * Display name without prefix; getTargetName turns a null value into an empty string.
     */
    private String targetName;

    /**
     * @return the eventType
     */
    public String getEventType() {
        // A null or empty type reads as nonevent, so this getter never returns null and the
        // property always appears in JSON.
        return this.eventType != null && !"".equals(this.eventType) ? this.eventType : TYPE_NONEVENT;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * @return the targetId
     */
    public Long getTargetId() {
        // The fallback applies only while targetId is null, so an explicitly set targetId wins
        // even if a type-specific field differs. Example: eventType article, targetId null,
        // articleId 7 gives 7; with targetId 3 it gives 3.
        if (this.targetId == null) {
            if (TYPE_MICRO_PAGE.equals(this.eventType)) {
                return this.microPageId;
            } else if (TYPE_ARTICLE.equals(this.eventType)) {
                return this.articleId;
            } else if (TYPE_POST.equals(this.eventType)) {
                return this.postId;
            } else if (TYPE_COMMUNITY_ACTIVITY.equals(this.eventType)) {
                return this.communityActivityId;
            } else if (TYPE_GOODS_GROUP.equals(this.eventType)) {
                return this.goodsGroupId;
            } else if (TYPE_GOODS_CATEGORY.equals(this.eventType)) {
                return this.goodsCategoryId;
            } else if (TYPE_GOODS.equals(this.eventType)) {
                return this.goodsId;
            } else if (TYPE_MINI_PROGRAM.equals(this.eventType)) {
                return this.miniProgramId;
            }
        }
        // Types without a branch (link, path, nonevent, goods_first_category) or a null eventType
        // fall through here and return the null targetId.
        return targetId;
    }

    /**
     * @param targetId the targetId to set
     */
    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the path
     */
    @JsonIgnore
    public String getPath() {
        // The path is stored in the same link field, so setPath and setLink overwrite each other;
        // hiding this getter means the value is emitted once, as link.
        return this.link;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.link = path;
    }

    /**
     * @return the microPageId
     */
    @JsonIgnore
    public Long getMicroPageId() {
        // Reads targetId, not the microPageId field, and only for the micropage type; the same
        // pattern repeats in each type-specific getter below.
        if (TYPE_MICRO_PAGE.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param microPageId the microPageId to set
     */
    public void setMicroPageId(Long microPageId) {
        this.microPageId = microPageId;
    }

    /**
     * @return the articleId
     */
    @JsonIgnore
    public Long getArticleId() {
        if (TYPE_ARTICLE.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param articleId the articleId to set
     */
    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    /**
     * @return the postId
     */
    @JsonIgnore
    public Long getPostId() {
        if (TYPE_POST.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param postId the postId to set
     */
    public void setPostId(Long postId) {
        this.postId = postId;
    }

    /**
     * @return the communityActivityId
     */
    @JsonIgnore
    public Long getCommunityActivityId() {
        if (TYPE_COMMUNITY_ACTIVITY.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param communityActivityId the communityActivityId to set
     */
    public void setCommunityActivityId(Long communityActivityId) {
        this.communityActivityId = communityActivityId;
    }

    /**
     * @return the goodsGroupId
     */
    @JsonIgnore
    public Long getGoodsGroupId() {
        if (TYPE_GOODS_GROUP.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param goodsGroupId the goodsGroupId to set
     */
    public void setGoodsGroupId(Long goodsGroupId) {
        this.goodsGroupId = goodsGroupId;
    }

    /**
     * @return the goodsCategoryId
     */
    @JsonIgnore
    public Long getGoodsCategoryId() {
        if (TYPE_GOODS_CATEGORY.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param goodsCategoryId the goodsCategoryId to set
     */
    public void setGoodsCategoryId(Long goodsCategoryId) {
        this.goodsCategoryId = goodsCategoryId;
    }

    /**
     * @return the goodsId
     */
    @JsonIgnore
    public Long getGoodsId() {
        if (TYPE_GOODS.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param goodsId the goodsId to set
     */
    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * @return the miniProgramId
     */
    @JsonIgnore
    public Long getMiniProgramId() {
        if (TYPE_MINI_PROGRAM.equals(this.eventType)) {
            return this.targetId;
        }
        return null;
    }

    /**
     * @param miniProgramId the miniProgramId to set
     */
    public void setMiniProgramId(Long miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    /**
     * @return the targetName
     */
    @JsonIgnore
    public String getTargetName() {
        // The prefix is chosen by eventType; types with no branch, such as community_activity or
        // goods_first_category, keep the empty prefix.
        String prefix = "";
        if (TYPE_MICRO_PAGE.equals(this.eventType)) {
            prefix = "【微页面】";
        }
        else if (TYPE_ARTICLE.equals(this.eventType)) {
            prefix = "【软文】";
        }
        else if (TYPE_POST.equals(this.eventType)) {
            prefix = "【帖子】";
        }
        else if (TYPE_POST.equals(this.eventType)) {
            prefix = "【帖子】";
        }
        else if (TYPE_GOODS_GROUP.equals(this.eventType)) {
            prefix = "【商品分组】";
        }
        else if (TYPE_GOODS_CATEGORY.equals(this.eventType)) {
            prefix = "【商品分类】";
        }
        else if (TYPE_GOODS.equals(this.eventType)) {
            prefix = "【商品】";
        }
        else if (TYPE_MINI_PROGRAM.equals(this.eventType)) {
            prefix = "【小程序】";
        }
        else if (TYPE_LINK.equals(this.eventType)) {
            // Link and path types return early with the link itself, ignoring targetName; a null
            // link yields the text null after the label.
            return "【外部链接】 " + this.link;
        }
        else if (TYPE_PATH.equals(this.eventType)) {
            return "【页面路径】 " + this.link;
        }
        // Side effect: a null targetName field is replaced by an empty string, so it stays
        // non-null afterwards. Example: eventType goods with targetName null returns 【商品】 and
        // leaves targetName empty.
        this.targetName = this.targetName == null ? "" : this.targetName;
        return prefix + this.targetName;
    }

    /**
     * @param targetName the targetName to set
     */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
