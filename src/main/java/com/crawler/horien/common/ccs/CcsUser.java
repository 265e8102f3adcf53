/*
 * A plain data holder for a user's mobile number, name, province and city, two levels of company
 * id and name, and two amounts: winnings and winnings already converted. Besides its getters and
 * setters, it derives the remaining winnings and prints itself as JSON.
 */
package com.crawler.horien.common.ccs;

import com.alibaba.fastjson.JSONObject;

public class CcsUser {
	private String mobile;
	private String name;
	/**
	 * The getter and setter keep this spelling, so the JSON from toString uses the key
	 * proviceName.
	 */
	private String proviceName;
	
	private String cityName;
	
	private String oneCompanyId;
	
	private String oneCompany;
	
	private String twoCompanyId;
	
	private String twoCompany;

	/**
	 * Boxed, so an unset amount stays null instead of 0.0.
	 */
	private Double winning;

	private Double convertWinning;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProviceName() {
		return proviceName;
	}

	public void setProviceName(String proviceName) {
		this.proviceName = proviceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getOneCompanyId() {
		return oneCompanyId;
	}

	public void setOneCompanyId(String oneCompanyId) {
		this.oneCompanyId = oneCompanyId;
	}

	public String getOneCompany() {
		return oneCompany;
	}

	public void setOneCompany(String oneCompany) {
		this.oneCompany = oneCompany;
	}

	public String getTwoCompanyId() {
		return twoCompanyId;
	}

	public void setTwoCompanyId(String twoCompanyId) {
		this.twoCompanyId = twoCompanyId;
	}

	public String getTwoCompany() {
		return twoCompany;
	}

	public void setTwoCompany(String twoCompany) {
		this.twoCompany = twoCompany;
	}

	public Double getWinning() {
		return winning;
	}

	public void setWinning(Double winning) {
		this.winning = winning;
	}

	public Double getConvertWinning() {
		return convertWinning;
	}

	public void setConvertWinning(Double convertWinning) {
		this.convertWinning = convertWinning;
	}

	/**
	 * Remaining winnings, e.g. winning 100.0 and convertWinning 30.0 give 70.0. Both values are
	 * unboxed, so a null in either gives null.
	 */
	public Double getVaildWinning() {
		if (winning == null || convertWinning == null) {
			return null;
		}
		// This is plain double subtraction, so results can carry binary rounding; for example, 0.3
		// minus 0.1 gives 0.19999999999999998.
		return winning-convertWinning;
	}
@Override
public String toString() {
	// fastjson serializes getters, so this also calls getVaildWinning, which gives null when
	// either amount is null.
	return "CcsUser:"+JSONObject.toJSONString(this);
}

	
}
