/*
 * One user's entry in a community activity, holding the submitted work and contact details plus
 * display fields such as ballots, pictures, ranking and a collect flag.
 */
package com.crawler.horien.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityActivityUser {
	private Long id;
	private Long userId;
	private Integer communityActivityId;
	private Integer number;
	private Integer worksType;
	private String works;
	private String description;
	private String name;
	private String phone;
	private Long addressId;
	private Integer status;
	private Integer ballotNum;
	private List<String> picList;
	private String ranking;
	private boolean hasCollect;

	public CommunityActivityUser() {
	}

	/**
	 * Sets only the submitted fields; status, ballotNum, picList and ranking stay null, and
	 * hasCollect stays false.
	 */
	public CommunityActivityUser(Long userId, Integer communityActivityId, Integer number, Integer worksType,
			String works, String description, String name, String phone, Long addressId) {
		this.userId = userId;
		this.communityActivityId = communityActivityId;
		this.number = number;
		this.worksType = worksType;
		this.works = works;
		this.description = description;
		this.name = name;
		this.phone = phone;
		this.addressId = addressId;
	}
}
