/*
 * Bundles the data for a shop lottery home view into one mutable bean: display fields, the prize
 * list, ticket counts, two lottery record lists and a consumer contact. Callers fill it through
 * setters and read it back through getters. No field is validated, and the setters store list and
 * object references as given, so later changes the caller makes to those objects show through this
 * bean.
 */
package com.crawler.horien.shop.vo;

import com.crawler.horien.lottery.PrizeItem;
import com.crawler.horien.shop.model.ShopConsumerContact;
import com.crawler.horien.shop.model.ShopLotteryRecord;

import java.util.List;

public class ShopLotteryHomeVo
{
	private String id;
	private String name;
	private String backgroundImage;
	private String backgroundColor;
	private String rule;
	/**
	 * The list reference is kept as passed, so this bean and the caller share one list.
	 */
	private List<PrizeItem> prizes;
	private Integer skin;
	/**
	 * Stored independently of remainTicket; nothing in this bean relates the two counts.
	 */
	private Integer totalTicket;
	private Integer remainTicket;
	private List<ShopLotteryRecord> records;
	/**
	 * Same element type as records, held as a separate list that the caller fills.
	 */
	private List<ShopLotteryRecord> myRecords;
	private ShopConsumerContact contact;
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getBackgroundImage()
	{
		return backgroundImage;
	}
	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	public String getRule()
	{
		return rule;
	}
	public void setRule(String rule)
	{
		this.rule = rule;
	}
	public List<PrizeItem> getPrizes()
	{
		return prizes;
	}
	public void setPrizes(List<PrizeItem> prizes)
	{
		this.prizes = prizes;
	}
	public Integer getSkin()
	{
		// An unset skin reads as 0, so this getter never returns null, although setSkin(null)
		// still stores null.
		return skin == null ? 0 : skin;
	}
	public void setSkin(Integer skin)
	{
		this.skin = skin;
	}
	public Integer getTotalTicket()
	{
		return totalTicket;
	}
	public void setTotalTicket(Integer totalTicket)
	{
		this.totalTicket = totalTicket;
	}
	public Integer getRemainTicket()
	{
		return remainTicket;
	}
	public void setRemainTicket(Integer remainTicket)
	{
		this.remainTicket = remainTicket;
	}
	public List<ShopLotteryRecord> getRecords()
	{
		return records;
	}
	public void setRecords(List<ShopLotteryRecord> records)
	{
		this.records = records;
	}
	public List<ShopLotteryRecord> getMyRecords()
	{
		return myRecords;
	}
	public void setMyRecords(List<ShopLotteryRecord> myRecords)
	{
		this.myRecords = myRecords;
	}
	public ShopConsumerContact getContact()
	{
		return contact;
	}
	public void setContact(ShopConsumerContact contact)
	{
		this.contact = contact;
	}

}
