/*
 * Holds one nullable setting, the antifake ticket count, exposed through plain accessors.
 */
package com.crawler.horien.shop.vo;

public class ShopActivitySetting
{
	private Integer antifakeTicketNum;

	public Integer getAntifakeTicketNum()
	{
		return antifakeTicketNum;
	}

	public void setAntifakeTicketNum(Integer antifakeTicketNum)
	{
		this.antifakeTicketNum = antifakeTicketNum;
	}
	
}
