/*
 * Community activity with its timing, counters, rule, coin and works type, plus the myBallot and
 * isEnroll fields.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommunityActivity {
	private Integer id;
	private String title;
	private String image;
	private Date startTime;
	private Date endTime;
	private Integer lookNum;
	private Integer ballotNum;
	private Integer status;
	private String rule;
	private Integer coin;
	private Integer joinNumber;
	private Integer worksType;
	private Date ballotStartTime;
	private Date uploadEndTime;
	private Integer myBallot;
	private Integer isEnroll;
}
