/*
 * Holds a user's check-in state, a status plus two coin amounts, with plain accessors.
 */
package com.crawler.horien.vo.user;

public class CheckIn {
	/**
	 * These are the values intended for status; setStatus accepts any Integer and does not compare
	 * it against them.
	 */
	public final static int STATUS_UNCHECK = 0;
	public final static int STATUS_CHECKED = 1;

	private Integer status;
	private Integer receiveCoin;
	private Integer coin;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getReceiveCoin() {
		return receiveCoin;
	}

	public void setReceiveCoin(Integer receiveCoin) {
		this.receiveCoin = receiveCoin;
	}

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}
}
