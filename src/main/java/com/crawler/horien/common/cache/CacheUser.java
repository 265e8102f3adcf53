/*
 * Holds a user's profile, balances, moderation flags and membership data in a flat bean that the
 * cache managers store in Redis and in the local cache. Some getters return fallbacks instead of
 * raw fields: phone falls back to the login name, an empty portrait to a default image, and a null
 * vipId to 0. subtractWinning changes two balances at once.
 */
package com.crawler.horien.common.cache;

import com.crawler.horien.common.Constant;

import java.math.BigDecimal;
import java.util.Date;

public class CacheUser{
	private long userId; // 用户ID
	private String loginName; // 登录名
	private String phone; // 手机号
	private Double winning; // 拥有的融币
	private Double points; // 拥有的积分
	private Integer cartNum; // 拥有购物车书籍个数
	private Date syncTime; // 同步时间
	private String portrait; // 头像图片地址
	private int coin;
	private String nickName;
	private String province;
	private String city;

	private Integer isBanSpeaking; // 禁言状态 0正常 1禁言
	private Integer isBlock;// 拉黑状态 0正常 1拉黑

	private Integer isSuperMember; // 是否超级会员，0否，1是
	private Boolean isSignAgreement;// 超级会员是否已经签约
	private Double convertWinning; // 可转融币

	private Double totalWinning; // 融币总数

	// 会员信息
	private Integer vipId;
	private BigDecimal vipDiscount;

	private boolean del;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPhone() {
		// Only a null phone falls back to the login name; an empty phone string is returned as it
		// is.
		return phone != null ? phone : loginName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Double getWinning() {
		return winning;
	}

	public void setWinning(Double winning) {
		this.winning = winning;
	}

	public Double getPoints() {
		return points;
	}

	public void setPoints(Double points) {
		this.points = points;
	}

	public Integer getCartNum() {
		return cartNum;
	}

	public void setCartNum(Integer cartNum) {
		this.cartNum = cartNum;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public String getPortrait() {
		// Both null and empty portraits map to Constant.DEFAULT_PORTRAIT, so callers never get an
		// empty path unless that constant is empty.
		return portrait != null && !"".equals(portrait) ? portrait : Constant.DEFAULT_PORTRAIT;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getIsBanSpeaking() {
		return isBanSpeaking;
	}

	public void setIsBanSpeaking(Integer isBanSpeaking) {
		this.isBanSpeaking = isBanSpeaking;
	}

	public Integer getIsBlock() {
		return isBlock;
	}

	public void setIsBlock(Integer isBlock) {
		this.isBlock = isBlock;
	}

	public Integer getIsSuperMember() {
		return isSuperMember;
	}

	public void setIsSuperMember(Integer isSuperMember) {
		this.isSuperMember = isSuperMember;
	}

	public Boolean getIsSignAgreement() {
		return isSignAgreement;
	}

	public void setIsSignAgreement(Boolean isSignAgreement) {
		this.isSignAgreement = isSignAgreement;
	}

	public Double getConvertWinning() {
		return convertWinning;
	}

	public void setConvertWinning(Double convertWinning) {
		this.convertWinning = convertWinning;
	}

	public Double getTotalWinning() {
		return totalWinning;
	}

	public void setTotalWinning(Double totalWinning) {
		this.totalWinning = totalWinning;
	}

	/**
	 * The same amount is deducted from both winning and points after truncation to an int:
	 * subtracting 2.7 from a winning of 10.0 gives 8.0. Both fields must be non-null, or unboxing
	 * throws a NullPointerException.
	 */
	public void subtractWinning(Number amount) {
		winning = winning - amount.intValue();
		points = points - amount.intValue();
	}

	public Integer getVipId() {
		// A null vipId reads as 0, so this getter cannot tell an unset id from an id of 0.
		return vipId == null ? 0 : vipId;
	}

	public void setVipId(Integer vipId) {
		this.vipId = vipId;
	}

	public BigDecimal getVipDiscount() {
		return vipDiscount;
	}

	public void setVipDiscount(BigDecimal vipDiscount) {
		this.vipDiscount = vipDiscount;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}
}
