/*
 * Holds the values a red-packet exchange page needs: credit already spent on exchanges, total
 * amount exchanged, remaining credit, the credit-to-amount rate, the exchange options, credit
 * bounds and rule text. Each field has a plain getter and setter with no checks and no derived
 * values, so any consistency between fields depends on whoever fills the object.
 */
package com.crawler.horien.redpacket.vo;

import com.crawler.horien.redpacket.model.RedPacketExchange;

import java.math.BigDecimal;
import java.util.List;

public class RedPacketExchangeHomeVo {

	/** 兑换红包已使用积分 */
	private Integer exchangedCredit;
	/** 累计兑换红包 */
	private BigDecimal exchangedAmount;

	/** 现有积分 */
	private Integer remainCredit;

	/**红包积分兑换比例*/
	private BigDecimal exchangeRate;

	/** 兑换红包的积分列表 */
	private List<RedPacketExchange> options;

	/**
	 * Lower credit bound; nothing in this class compares it with maxCredit or remainCredit.
	 */
	private Integer minCredit;

	private Integer maxCredit;

	private String rule;

	public Integer getExchangedCredit() {
		return exchangedCredit;
	}

	public void setExchangedCredit(Integer exchangedCredit) {
		this.exchangedCredit = exchangedCredit;
	}

	public BigDecimal getExchangedAmount() {
		return exchangedAmount;
	}

	public void setExchangedAmount(BigDecimal exchangedAmount) {
		this.exchangedAmount = exchangedAmount;
	}

	public Integer getRemainCredit() {
		return remainCredit;
	}

	public void setRemainCredit(Integer remainCredit) {
		this.remainCredit = remainCredit;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public List<RedPacketExchange> getOptions() {
		return options;
	}

	/**
	 * Keeps the caller's list reference as it is, so later changes to that list show through
	 * getOptions.
	 */
	public void setOptions(List<RedPacketExchange> options) {
		this.options = options;
	}

	public Integer getMinCredit() {
		return minCredit;
	}

	public void setMinCredit(Integer minCredit) {
		this.minCredit = minCredit;
	}

	public Integer getMaxCredit() {
		return maxCredit;
	}

	public void setMaxCredit(Integer maxCredit) {
		this.maxCredit = maxCredit;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}
