/*
 * Holds one community article for JSON output. Setters store raw values, and several getters
 * derive the output. A null or zero author id marks an official post, and the name and portrait
 * getters then fall back to the official constants. The stored photo string is parsed on every
 * read and its URLs are rewritten. Because of the class-level NON_NULL rule, Jackson leaves out
 * any getter that returns null, such as getPhotoJson with no photos.
 */
package com.crawler.horien.community.vo;

import com.crawler.horien.common.Constant;
import com.crawler.horien.vo.CommunityLikeVo;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CommunityArticleVo {
	
	private Long communityArticleId;
	
	private String articleTitle;
	
	private String articleContent;
	
	private String typeName;
	
	/**
	 * Jackson names properties from the isLike/setLike pair as "like", not "isLike". The same
	 * applies to the other is-prefixed flags below.
	 */
	private boolean isLike;
	
	private Long articleUserId;
	
	private String articleUserName;
	
	private String portrait;
	
	private String photoJson;
	
	private Long visitNum;
	
	private Long shareNum;
	
	private Long likeNum;
	
	private Long replyNum;
	
	private Long collectNum;
	
	private Date createTime;
	
	private boolean isSuperMember;	//是否超级资源会员
	
	private boolean isBanSpeaking;	//是否禁言
	
	private boolean isBlock;
	
	private boolean isSticky;
	
	private boolean collect;
	
	private List<CommunityLikeVo> likeUsers;

	/**
	 * 是否官方
	 * @return
	 */
	public boolean isOfficial(){
		// A Long compared with 0 is unboxed first, so this test is reached only after the null
		// check has passed. Both null and 0 count as official.
		return articleUserId == null || articleUserId == 0;
	}
	
	public Long getCommunityArticleId() {
		return communityArticleId;
	}

	public void setCommunityArticleId(Long communityArticleId) {
		this.communityArticleId = communityArticleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public Long getArticleUserId() {
		// Serializes a missing author as 0 instead of null, so the property stays in NON_NULL
		// output.
		return articleUserId == null ? 0 : articleUserId;
	}

	public void setArticleUserId(Long articleUserId) {
		this.articleUserId = articleUserId;
	}

	public String getArticleUserName() {
		// Null, empty and whitespace-only names all fall back. For example, "  " with a null
		// author id gives OFFICIAL_NAME, while "  " with author id 5 gives "".
		return articleUserName != null && !"".equals(articleUserName.trim())?articleUserName:(isOfficial()?Constant.OFFICIAL_NAME:"");
	}

	public void setArticleUserName(String articleUserName) {
		this.articleUserName = articleUserName;
	}
	
	

	public String getPortrait() {
		return portrait != null && !"".equals(portrait.trim())?portrait:(isOfficial()?Constant.OFFICIAL_AVATAR:"");
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * Parses the stored string on each call and returns a new array. The string field itself is
	 * never changed, so repeated calls do not stack query strings.
	 */
	public JSONArray getPhotoJson() {
		if(photoJson!=null&&!"".equals(photoJson)){
			JSONArray array = JSONArray.fromObject(photoJson);
			if(array != null){
				for(int i=0;i<array.size();i++){
					JSONObject item = array.getJSONObject(i);
					String url = item.getString("photo_url");
					if(url != null){
						// Keeps everything before the first '?' and appends a fixed image-resize
						// query. For example, "a.jpg?x=1" becomes
						// "a.jpg?imageView2/2/w/1000/h/0/q/80".
						url = url.split("\\?")[0] + "?imageView2/2/w/1000/h/0/q/80";
						item.put("photo_url", url);
					}
				}
			}
			return array;
		}
		// A null or empty string gives null, so the property is left out of the JSON.
		return null;
	}

	public void setPhotoJson(String photoJson) {
		this.photoJson = photoJson;
	}

	public Long getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(Long visitNum) {
		this.visitNum = visitNum;
	}

	public Long getShareNum() {
		return shareNum;
	}

	public void setShareNum(Long shareNum) {
		this.shareNum = shareNum;
	}

	public Long getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(Long likeNum) {
		this.likeNum = likeNum;
	}

	public Long getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(Long replyNum) {
		this.replyNum = replyNum;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isSuperMember() {
		return isSuperMember;
	}

	public void setSuperMember(boolean isSuperMember) {
		this.isSuperMember = isSuperMember;
	}

	public boolean isBanSpeaking() {
		return isBanSpeaking;
	}

	public void setBanSpeaking(boolean isBanSpeaking) {
		this.isBanSpeaking = isBanSpeaking;
	}

	
	public boolean isBlock() {
		return isBlock;
	}

	public void setBlock(boolean isBlock) {
		this.isBlock = isBlock;
	}

	public boolean isSticky() {
		return isSticky;
	}

	public void setSticky(boolean isSticky) {
		this.isSticky = isSticky;
	}

	/**
	 * Has no backing field or setter, so it appears only in output. It is built from the article
	 * id on each call.
	 */
	public String getShareUrl() {
		return String.format(Constant.ARTICLE_SHARE_URL, communityArticleId);
	}

	public List<CommunityLikeVo> getLikeUsers() {
		return likeUsers;
	}

	public void setLikeUsers(List<CommunityLikeVo> likeUsers) {
		this.likeUsers = likeUsers;
	}

	public Long getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(Long collectNum) {
		this.collectNum = collectNum;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}
	
	
}
