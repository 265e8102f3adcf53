/*
 * Carries what a lottery home view needs: the lottery's id, name, prize list, skin, background and
 * rule text, total and remaining ticket counts, two lists of lottery records, an address and a VIP
 * object. Each field has a plain getter and setter pair, and only getSkin changes what it returns.
 */
package com.crawler.horien.vo.lottery;

import com.crawler.horien.lottery.PrizeItem;
import com.crawler.horien.model.Address;
import com.crawler.horien.sys.model.LotteryRecord;
import com.crawler.horien.user.model.Vip;

import java.util.List;

public class LotteryHomeVo {
	private String id;
	private String name;
	private List<PrizeItem> prizes;
	private Integer skin;
	private String background;
	private String rule;
	private Integer totalTicket;
	private Integer remainTicket;
	/**
	 * Both records and myRecords hold LotteryRecord entries. They are set and read independently,
	 * so filling one does not affect the other.
	 */
	private List<LotteryRecord> records;
	private List<LotteryRecord> myRecords;
	private Address address;
	private Vip vip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PrizeItem> getPrizes() {
		return prizes;
	}

	public void setPrizes(List<PrizeItem> prizes) {
		this.prizes = prizes;
	}

	/**
	 * An unset skin is reported as 0, so callers never get null here; for example, after
	 * setSkin(null) this returns 0.
	 */
	public Integer getSkin() {
		return skin == null ? 0 : skin;
	}

	public void setSkin(Integer skin) {
		this.skin = skin;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * Unlike skin, the ticket counts have no default and return null until they are set.
	 */
	public Integer getTotalTicket() {
		return totalTicket;
	}

	public void setTotalTicket(Integer totalTicket) {
		this.totalTicket = totalTicket;
	}

	public Integer getRemainTicket() {
		return remainTicket;
	}

	public void setRemainTicket(Integer remainTicket) {
		this.remainTicket = remainTicket;
	}

	public List<LotteryRecord> getRecords() {
		return records;
	}

	public void setRecords(List<LotteryRecord> records) {
		this.records = records;
	}

	public List<LotteryRecord> getMyRecords() {
		return myRecords;
	}

	public void setMyRecords(List<LotteryRecord> myRecords) {
		this.myRecords = myRecords;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Vip getVip() {
		return vip;
	}

	public void setVip(Vip vip) {
		this.vip = vip;
	}
}
