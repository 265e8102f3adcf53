/*
 * A user's delivery address, storing province, city and country names together with their codes,
 * plus a default flag and timestamps.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Address {
	private Long addressId;
	private Long userId;
	private String receiveName;
	private String phone;
	private String province;
	private String provinceCode;
	private String city;
	private String cityCode;
	private String country;
	private String countryCode;
	private String address;
	private Integer isDefault;
	private Date createTime;
	private Date updateTime;
}
