/*
 * Collects what a cart settlement shows: the line items, delivery address, postage, the user's
 * points and coins, the coin exchange limit and scale, the exchange money and the total money and
 * points. Each field has only a plain getter and setter and nothing is computed here, so the
 * totals agree with the items only if the caller sets them that way.
 */
package com.crawler.horien.vo;

import com.crawler.horien.model.Address;

import java.math.BigDecimal;
import java.util.List;

public class CartSettleVo {
    /**
     * The list reference is stored and returned as passed, so a change made through either side
     * shows in both.
     */
    private List<ShopcartVo> items;
    private Address address;
    /**
     * Money amounts are BigDecimal, so they keep exact decimal digits instead of binary
     * floating-point rounding.
     */
    private BigDecimal postage;
    /**
     * Points and coin fields are boxed Integers that stay null until set, so a caller that unboxes
     * them must check for null first.
     */
    private Integer userPoints;
    private Integer userCoins;
    private Integer maxExchangeCoin;
    private BigDecimal coinScale;
    private BigDecimal exchargeMoney;
    private BigDecimal totalMoney;
    private Integer totalPoints;

    public List<ShopcartVo> getItems() {
        return items;
    }

    public void setItems(List<ShopcartVo> items) {
        this.items = items;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public BigDecimal getPostage() {
        return postage;
    }

    public void setPostage(BigDecimal postage) {
        this.postage = postage;
    }

    public Integer getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(Integer userPoints) {
        this.userPoints = userPoints;
    }

    public Integer getUserCoins() {
        return userCoins;
    }

    public void setUserCoins(Integer userCoins) {
        this.userCoins = userCoins;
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

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(Integer totalPoints) {
        this.totalPoints = totalPoints;
    }
}
