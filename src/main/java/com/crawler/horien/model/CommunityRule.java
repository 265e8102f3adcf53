/*
 * Holds a coin amount and a total coin amount for a community rule; both start at zero.
 */
package com.crawler.horien.model;

public class CommunityRule {
	private int coin;
	private int totalCoin;
	public int getCoin() {
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
	public int getTotalCoin() {
		return totalCoin;
	}
	public void setTotalCoin(int totalCoin) {
		this.totalCoin = totalCoin;
	}
}
