/*
 * Gathers a user's home-page data: profile fields, points, coin and VIP details, counters for
 * tickets, favorites, coupons and works, a red packet amount, order statistics and check-in state.
 * Several getters substitute defaults for unset values, so serialized output shows 0 or an empty
 * string instead of null, while the rest pass null through. isOptimize derives a flag from the
 * profile instead of reading a field.
 */
package com.crawler.horien.vo.user;

import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.vo.IndentStatusNumVo;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class UserHomeVo {
	private Long userId;// 用户id
	private String portrait;// 用户头像
	private String nickName;// 用户名称
	private String realName;// 真实姓名
	private Date birthday;// 用户生日
	private Integer gender;// 性别
	private String sign;// 签名
	private Integer points;// 可使用积分
	private Integer coin;// 用户星币
	private Integer vipId;// vipid
	private String vipName;// vip名称
	private String vipIcon;// vip图标
	private String vipIco;// vip图标 new

	private Integer upgradeBalance;// 	升级的价格
	private Integer lotteryTicket;// 	抽奖券
	private Integer favorite;// 	收藏
	private Integer coupons;// 	优惠券（可使用优惠券）
	private Integer ballotNum;

	private List<CommunityActivityUser> works;// 作品
	private Integer worksNum;

	private BigDecimal redPacket;

	/**
	 * The field name starts with a capital letter, but getOrderStats and setOrderStats define the
	 * bean property, so Jackson exposes it as orderStats.
	 */
	private List<IndentStatusNumVo> OrderStats;// 订单情况

	private CheckIn checkin; // 签到

	private Integer vipThreshold; // vip升级门槛

	private Integer consumePoints; // 当月消费

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * Jackson writes the birthday as a date-only string in yyyy-MM-dd form, dropping the time of
	 * day.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd")
	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getSign() {
		// Null becomes an empty string and surrounding whitespace is trimmed, so "  hi " is
		// returned as "hi".
		return sign == null ? "" : sign.trim();
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	public Integer getVipId() {
		return vipId;
	}

	public void setVipId(Integer vipId) {
		this.vipId = vipId;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getVipIcon() {
		return vipIcon;
	}

	public void setVipIcon(String vipIcon) {
		this.vipIcon = vipIcon;
	}

	public String getVipIco() {
		return vipIco;
	}

	public void setVipIco(String vipIco) {
		this.vipIco = vipIco;
	}

	/**
	 * Like getLotteryTicket, getFavorite, getCoupons, getBallotNum and getWorksNum, this returns 0
	 * when unset. Points, coin, vipId, vipThreshold and consumePoints have no such default and can
	 * return null.
	 */
	public Integer getUpgradeBalance() {
		return upgradeBalance == null ? 0 : upgradeBalance;
	}

	public void setUpgradeBalance(Integer upgradeBalance) {
		this.upgradeBalance = upgradeBalance;
	}

	public Integer getLotteryTicket() {
		return lotteryTicket == null ? 0 : lotteryTicket;
	}

	public void setLotteryTicket(Integer lotteryTicket) {
		this.lotteryTicket = lotteryTicket;
	}

	public Integer getFavorite() {
		return favorite == null ? 0 : favorite;
	}

	public void setFavorite(Integer favorite) {
		this.favorite = favorite;
	}

	public Integer getCoupons() {
		return coupons == null ? 0 : coupons;
	}

	public void setCoupons(Integer coupons) {
		this.coupons = coupons;
	}

	public Integer getBallotNum() {
		return ballotNum == null ? 0 : ballotNum;
	}

	public void setBallotNum(Integer ballotNum) {
		this.ballotNum = ballotNum;
	}

	public List<CommunityActivityUser> getWorks() {
		return works;
	}

	public void setWorks(List<CommunityActivityUser> works) {
		this.works = works;
	}

	public Integer getWorksNum() {
		return worksNum == null ? 0 : worksNum;
	}

	public void setWorksNum(Integer worksNum) {
		this.worksNum = worksNum;
	}

	public BigDecimal getRedPacket() {
		// The amount falls back to BigDecimal.ZERO, so callers can add or compare it without a
		// null check.
		return redPacket == null ? BigDecimal.ZERO : redPacket;
	}

	public void setRedPacket(BigDecimal redPacket) {
		this.redPacket = redPacket;
	}

	public List<IndentStatusNumVo> getOrderStats() {
		return OrderStats;
	}

	public void setOrderStats(List<IndentStatusNumVo> orderStats) {
		// The assignment works without this because the parameter name differs from the field only
		// in letter case.
		OrderStats = orderStats;
	}

	public CheckIn getCheckin() {
		return checkin;
	}

	public void setCheckin(CheckIn checkin) {
		this.checkin = checkin;
	}

	/**
	 * True only when realName holds non-whitespace text and birthday is set; a realName of "  " or
	 * a null birthday gives false. As a boolean is-getter, Jackson also serializes it as an
	 * optimize property.
	 */
	public boolean isOptimize() {
		return realName != null && !"".equals(realName.trim()) && birthday != null;
	}

	public Integer getVipThreshold() {
		return vipThreshold;
	}

	public void setVipThreshold(Integer vipThreshold) {
		this.vipThreshold = vipThreshold;
	}

	public Integer getConsumePoints() {
		return consumePoints;
	}

	public void setConsumePoints(Integer consumePoints) {
		this.consumePoints = consumePoints;
	}
}
