/*
 * Plain bean for one lottery draw record: the activity and user, an address id, the prize id, the
 * requester's IP, two Boolean flags and an order number.
 */
package com.crawler.horien.model;

public class LuckyDetail {
	/**
	 * The record and activity ids are Integer while the user, address and prize ids are Long;
	 * callers must pass matching types.
	 */
	private Integer luckyDetailId;
	private Integer luckdrawActivityId;
	private Long userId;
	private Long addressId;
	/**
	 * The IP is stored as whatever string the setter is given; it is neither checked nor
	 * normalised.
	 */
	private String ipAddr;
	private Long prizeId;
	/**
	 * Boxed Boolean, so this flag can be true, false or null when unset; callers unboxing it must
	 * handle null.
	 */
	private Boolean ccsSyncState;
	/**
	 * The same three-state rule applies here: null is not false.
	 */
	private Boolean state;
	private String orderNum;

	public Integer getLuckyDetailId() {
		return luckyDetailId;
	}

	public void setLuckyDetailId(Integer luckyDetailId) {
		this.luckyDetailId = luckyDetailId;
	}

	public Integer getLuckdrawActivityId() {
		return luckdrawActivityId;
	}

	public void setLuckdrawActivityId(Integer luckdrawActivityId) {
		this.luckdrawActivityId = luckdrawActivityId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public Long getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(Long prizeId) {
		this.prizeId = prizeId;
	}

	public Boolean getCcsSyncState() {
		return ccsSyncState;
	}

	public void setCcsSyncState(Boolean ccsSyncState) {
		this.ccsSyncState = ccsSyncState;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

}
