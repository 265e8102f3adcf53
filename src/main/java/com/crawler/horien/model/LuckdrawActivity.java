/*
 * Plain Lombok bean for a lucky-draw activity: its state, score cost and time window.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LuckdrawActivity {
	private Integer luckdrawActivityId;
	private Integer state;
	private Integer costScore;
	private Date beginTime;
	private Date endTime;
}
