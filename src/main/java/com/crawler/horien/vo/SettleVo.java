/*
 * Bundles an Address, a WalletVo, an Integer limit and two BigDecimal amounts into one mutable
 * holder with plain accessors and no computation between them.
 */
package com.crawler.horien.vo;

import com.crawler.horien.model.Address;

import java.math.BigDecimal;

public class SettleVo {

	private Address address;
	private WalletVo wallet;
	/**
	 * Boxed, so it reads null until set, and unboxing it unset throws NullPointerException.
	 */
	private Integer maxExchangeCoin;
	/**
	 * coinScale and exchargeMoney are set independently; nothing here derives exchargeMoney from
	 * coinScale or maxExchangeCoin, so the caller must keep them consistent.
	 */
	private BigDecimal coinScale;
	private BigDecimal exchargeMoney;
	
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public WalletVo getWallet() {
		return wallet;
	}
	public void setWallet(WalletVo wallet) {
		this.wallet = wallet;
	}
	public Integer getMaxExchangeCoin() {
		return maxExchangeCoin;
	}
	public void setMaxExchangeCoin(Integer maxExchangeCoin) {
		this.maxExchangeCoin = maxExchangeCoin;
	}
	public BigDecimal getCoinScale() {
		return coinScale;
	}
	public void setCoinScale(BigDecimal coinScale) {
		this.coinScale = coinScale;
	}
	public BigDecimal getExchargeMoney() {
		return exchargeMoney;
	}
	public void setExchargeMoney(BigDecimal exchargeMoney) {
		this.exchargeMoney = exchargeMoney;
	}
	
}
