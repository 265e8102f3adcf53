/*
 * Plain Lombok bean for a crowd activity, tracking needed and joined persons and its state.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrowdActivity {
	private Integer crowdActivityId;
	private Integer needPerson;
	private Integer joinPerson;
	private Integer state;
}
